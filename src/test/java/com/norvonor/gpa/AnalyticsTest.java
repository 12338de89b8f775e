package com.norvonor.gpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.app.mgdata.core.CrashHandler;
import com.app.mgdata.core.CrashUploadThread;
import com.norvonor.gpa.t.AccountSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Base64;

public class AnalyticsTest extends GameTestBase {
    @Test
    public void loginUploadsItsTypeWithBuiltInFieldsUnknownTypeNothing() throws Exception {
        AccountSdk.initSdk(app);
        AccountSdk.loginWith("qq", "u1");
        JSONObject login = new JSONObject(received(backend.events, "\"event\":\"login\""));
        assertEquals("u1", login.getString("app_id"));
        JSONObject props = login.getJSONObject("properties");
        assertEquals("5", props.getString("type"));
        assertEquals("com.norvonor.tgzj", props.getString("bundle_id"));
        assertEquals("official", props.getString("channel"));
        assertEquals("YOUR_DANA_KEY", props.getString("app_key"));
        AccountSdk.loginWith("QQ", "u2");
        AccountSdk.logout();
        received(backend.events, "\"dupgrade\"");
        Thread.sleep(300);
        assertFalse(backend.events.toString().contains("u2"));
    }

    @Test
    public void heartbeatEveryMinute() throws Exception {
        AccountSdk.initSdk(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(received(backend.events, "\"heartbeat\"").contains("\"pagestaytime\":\"60000\""));
    }

    @Test
    public void goingToBackAndFrontIsReported() throws Exception {
        launch();
        controller.pause().stop();
        received(backend.events, "\"enterbackground\"");
        controller.restart();
        received(backend.events, "\"enterfront\"");
    }

    @Test
    public void crashLogIsReportedAsAppErrorThenCleared() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountSdk.initSdk(app);
        received(backend.events, "\"activation\"");
        CrashHandler.getInstance().defaultHandler = null;
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        new CrashUploadThread().run();
        String info = new JSONObject(received(backend.events, "\"apperror\"")).getJSONObject("properties").getString("info");
        assertTrue(new String(Base64.getDecoder().decode(info), "UTF-8").contains("IllegalStateException: boom"));
        backend.events.clear();
        new CrashUploadThread().run();
        Thread.sleep(300);
        assertFalse(backend.events.toString().contains("apperror"));
    }
}
