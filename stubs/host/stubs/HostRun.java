package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvonor.gpa.MyWebView;
import com.norvonor.gpa.PrepareActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Android device: Robolectric is the host. It starts the app as Android does (the
 * manifest's launcher activity, through the app's Application), then plays the page's part: each
 * line of standard input is one JSON line, and what the app shows the page or the user is printed.
 * <ul>
 * <li>{"method":"df_getAppVersion","data":{}}: a bridge call, handed to DfBridge as the page does;
 * the reply is printed as "reply cbN {...}".</li>
 * <li>{"result":{"requestCode":11101,"resultCode":-1,"data":"uri","extras":{"k":"v"}}}: the result
 * of what the game started for result (QQ sign-in page, file chooser, camera), as the system hands
 * it back.</li>
 * <li>{"fileChooser":{"accept":"image/*","capture":false}}: the page's file input is pressed; the
 * Uris the page gets are printed as "file input got [...]".</li>
 * <li>{"intent":{"df_jump_url":"..."}}: the app is launched again with these extras.</li>
 * <li>{"key":"back"}: the back key.</li>
 * </ul>
 * Permissions the app asks for are granted as a user would grant them. Input ends at EOF, after
 * which the host runs two more seconds for answers still on their way.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostRun.PageWebView.class, HostRun.PlainToast.class})
public class HostRun {
    private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    private ActivityController<? extends Activity> controller;
    private Activity game;
    private int calls;
    private int toasts;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(HostRun.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Prints what the page is loaded with and every answer the page gets. */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            super.loadUrl(url, headers);
            System.out.println("load " + url + (headers == null ? "" : " headers " + headers));
        }

        @Override
        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            super.evaluateJavascript(script, callback);
            int open = script.indexOf('(');
            System.out.println("reply " + script.substring(0, open) + " " + script.substring(open + 1, script.length() - 1));
        }
    }

    /** Android's Toast.makeText takes a null text (the game sets it after); Robolectric's does not. */
    @Implements(Toast.class)
    public static class PlainToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            return ShadowToast.makeText(context, text == null ? "" : text, duration);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        game = controller.get();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.put(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add("");
        });
        reader.setDaemon(true);
        reader.start();
        long endAt = Long.MAX_VALUE;
        while (System.currentTimeMillis() < endAt && !game.isFinishing()) {
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            tick();
            if (line == null || line.trim().isEmpty()) {
                if ("".equals(line)) {
                    endAt = System.currentTimeMillis() + 2000;
                }
                continue;
            }
            try {
                handle(new JSONObject(line));
            } catch (Exception e) {
                System.out.println("error " + e);
            }
            tick();
        }
        System.out.println(game.isFinishing() ? "game closed" : "end of input");
    }

    private void handle(JSONObject line) throws Exception {
        if (line.has("method")) {
            MyWebView.Bridge bridge = (MyWebView.Bridge) shadowOf((WebView) game.findViewById(com.norvonor.tgzj.R.id.web_webview))
                    .getJavascriptInterface(MyWebView.INTERFACE_NAME);
            bridge.call("df_invoke", line.toString(), "cb" + (++calls));
        } else if (line.has("result")) {
            JSONObject result = line.getJSONObject("result");
            shadowOf(game).callOnActivityResult(result.getInt("requestCode"), result.getInt("resultCode"), intentOf(result));
        } else if (line.has("fileChooser")) {
            JSONObject input = line.getJSONObject("fileChooser");
            WebView webView = game.findViewById(com.norvonor.tgzj.R.id.web_webview);
            shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, uris ->
                    System.out.println("file input got " + java.util.Arrays.toString(uris)), new WebChromeClient.FileChooserParams() {
                @Override
                public int getMode() {
                    return MODE_OPEN;
                }

                @Override
                public String[] getAcceptTypes() {
                    return new String[]{input.optString("accept", "*/*")};
                }

                @Override
                public boolean isCaptureEnabled() {
                    return input.optBoolean("capture");
                }

                @Override
                public CharSequence getTitle() {
                    return null;
                }

                @Override
                public String getFilenameHint() {
                    return null;
                }

                @Override
                public Intent createIntent() {
                    return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType(getAcceptTypes()[0]);
                }
            });
        } else if (line.has("intent")) {
            Intent intent = intentOf(new JSONObject().put("extras", line.getJSONObject("intent")));
            intent.setClass(game, game.getClass());
            controller.newIntent(intent);
        } else if ("back".equals(line.optString("key"))) {
            game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
    }

    private static Intent intentOf(JSONObject result) throws Exception {
        if (!result.has("data") && !result.has("extras")) {
            return null;
        }
        Intent intent = new Intent();
        if (result.has("data")) {
            intent.setData(Uri.parse(result.getString("data")));
        }
        JSONObject extras = result.optJSONObject("extras");
        for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            intent.putExtra(key, extras.getString(key));
        }
        return intent;
    }

    /** Lets time pass and shows what the app did meanwhile: started screens and toasts. */
    private void tick() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        Application app = RuntimeEnvironment.getApplication();
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("start " + started + " extras " + started.getExtras());
            if (started.getComponent() != null && started.getComponent().getClassName().equals(PrepareActivity.class.getName())) {
                prepare(started);
            } else if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
                System.out.println("screen " + screen.getClass().getSimpleName() + ": " + texts(screen.getWindow().getDecorView()));
            }
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The permission screen: the user grants what it asks for, and its result goes to the game. */
    private void prepare(Intent started) {
        Activity prepare = Robolectric.buildActivity(PrepareActivity.class, started).setup().get();
        String[] permissions = shadowOf(prepare).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        int[] granted = new int[permissions.length];
        prepare.onRequestPermissionsResult(shadowOf(prepare).getLastRequestedPermission().requestCode, permissions, granted);
        System.out.println("permissions granted " + java.util.Arrays.toString(permissions));
        shadowOf(game).callOnActivityResult(5, shadowOf(prepare).getResultCode(), null); // 5: the game's request code
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " | ";
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}
