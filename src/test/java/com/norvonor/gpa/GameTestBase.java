package com.norvonor.gpa;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.Backend;
import stubs.HostRun;

/**
 * Starts the app as Android does, against the backend replacement on a free port, and calls the
 * bridge as the page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostRun.PlainToast.class)
public abstract class GameTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    protected Backend backend;
    protected File versions;
    protected File files;
    protected ActivityController<DfGameActivity> controller;
    protected DfGameActivity game;
    private int calls;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        versions = tmp.newFile("versions.json");
        files = tmp.newFolder("files");
        backend = new Backend(0, versions, files);
        AppConfigLoader.backendUrl = "http://127.0.0.1:" + backend.port();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("mgdata_url", AppConfigLoader.backendUrl + "/mgdata");
        // FileProvider keeps its roots for the process; each test here has new storage folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected DfGameActivity launch() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return launchAsIs();
    }

    protected DfGameActivity launchAsIs() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(DfGameActivity.class, intent).setup();
        game = controller.get();
        return game;
    }

    protected void writeVersions(String json) throws Exception {
        Files.write(versions.toPath(), json.getBytes("UTF-8"));
    }

    /** Calls the bridge as the page does and returns the reply it gets. */
    protected JSONObject call(String method, String data) throws Exception {
        return reply(send(method, data));
    }

    /** Waits for the reply that the page's callback gets. */
    protected JSONObject reply(String callback) throws Exception {
        String js = await(() -> {
            String last = shadowOf(game.webView).getLastEvaluatedJavascript();
            return last != null && last.startsWith(callback + "(") ? last : null;
        });
        return new JSONObject(js.substring(callback.length() + 1, js.length() - 1));
    }

    /** Calls the bridge without waiting for a reply; returns the callback name used. */
    protected String send(String method, String data) throws Exception {
        String callback = "cb" + (++calls);
        MyWebView.Bridge bridge = (MyWebView.Bridge) shadowOf(game.webView).getJavascriptInterface(MyWebView.INTERFACE_NAME);
        bridge.call("df_invoke", "{\"method\":\"" + method + "\",\"data\":" + data + "}", callback);
        shadowOf(Looper.getMainLooper()).idle();
        return callback;
    }

    /** The first analytics event or backend report that contains the text, once it arrives. */
    protected String received(java.util.List<String> list, String text) throws Exception {
        return await(() -> {
            synchronized (list) {
                return list.stream().filter(s -> s.contains(text)).findFirst().orElse(null);
            }
        });
    }

    /** Runs the main looper until check gives a value (not null or false), for up to ten seconds. */
    protected static <T> T await(Callable<T> check) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
        }
        fail("timed out");
        return null;
    }
}
