/*
 * Robolectric tests of the analytics uploads, checked through the bodies the test backend records.
 * They cover login events and their fixed fields, the heartbeat timer, background and foreground
 * reports, crash logs sent as apperror, and a signed upload that is retried. Each test drives the
 * SDK directly or through the launched game, then looks for a JSON fragment among the recorded
 * events.
 */
package com.norvonor.gpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.app.mgdata.api.MgDataSdk;
import com.app.mgdata.config.AppConfig;
import com.app.mgdata.core.CrashHandler;
import com.app.mgdata.core.CrashUploadThread;
import com.app.mgdata.core.DataConfig;
import com.app.mgdata.core.HeartbeatTimer;
import com.norvonor.gpa.t.AccountSdk;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class AnalyticsTest extends GameTestBase {
    @Test
    public void loginUploadsItsTypeWithBuiltInFieldsUnknownTypeNothing() throws Exception {
        AccountSdk.initSdk(app);
        // A login must give one event whose app_id carries the user id and whose properties carry
        // type "5" plus the bundle, channel and key fields checked below.
        AccountSdk.loginWith("qq", "u1");
        JSONObject login = new JSONObject(received(backend.events, "\"event\":\"login\""));
        assertEquals("u1", login.getString("app_id"));
        JSONObject props = login.getJSONObject("properties");
        assertEquals("5", props.getString("type"));
        assertEquals("com.norvonor.tgzj", props.getString("bundle_id"));
        assertEquals("official", props.getString("channel"));
        assertEquals("YOUR_DANA_KEY", props.getString("app_key"));
        // The same login type in upper case must upload nothing. Waiting for the logout's dupgrade
        // event and then 300 ms gives any upload of u2 time to arrive before the absence check.
        AccountSdk.loginWith("QQ", "u2");
        AccountSdk.logout();
        received(backend.events, "\"dupgrade\"");
        Thread.sleep(300);
        assertFalse(backend.events.toString().contains("u2"));
    }

    @Test
    public void heartbeatEveryMinuteUntilCancelledFromAnyThread() throws Exception {
        AccountSdk.initSdk(app);
        // Idling the main looper for 60 s of simulated time must fire a heartbeat whose
        // pagestaytime is 60000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(received(backend.events, "\"heartbeat\"").contains("\"pagestaytime\":\"60000\""));
        // Cancelling from a separate thread, joined before the check, must still stop the timer:
        // 120 more simulated seconds produce no heartbeat.
        Thread canceller = new Thread(HeartbeatTimer::cancelHeartbeat);
        canceller.start();
        canceller.join();
        backend.events.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        Thread.sleep(300);
        assertFalse(backend.events.toString().contains("heartbeat"));
    }

    @Test
    public void goingToBackAndFrontIsReported() throws Exception {
        DataConfig.lastUpdateTime = 0;
        launch();
        controller.pause().stop();
        String back = received(backend.events, "\"enterbackground\"");
        // pagestaytime arrives as a string of milliseconds. A launch followed at once by a stop
        // must report between 0 and 59999.
        long stay = Long.parseLong(new JSONObject(back).getJSONObject("properties").getString("pagestaytime"));
        assertTrue(stay >= 0 && stay < 60000);
        controller.restart();
        received(backend.events, "\"enterfront\"");
    }

    @Test
    public void crashLogIsReportedAsAppErrorThenCleared() throws Exception {
        // External storage is reported as mounted before the crash is handled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AtomicReference<Throwable> passedOn = new AtomicReference<>();
        // The default handler is set before init so the test can see that the crash handler passes
        // the exception on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.set(e));
        AccountSdk.initSdk(app);
        // initSdk is called twice, and the activation event and the passing-on must still work.
        AccountSdk.initSdk(app);
        received(backend.events, "\"activation\"");
        IllegalStateException boom = new IllegalStateException("boom");
        CrashHandler.getInstance().uncaughtException(Thread.currentThread(), boom);
        assertSame(boom, passedOn.get());
        new CrashUploadThread().run();
        String info = new JSONObject(received(backend.events, "\"apperror\"")).getJSONObject("properties").getString("info");
        // The info property is Base64 of the UTF-8 crash text, which must name the exception class
        // and its message.
        assertTrue(new String(Base64.getDecoder().decode(info), "UTF-8").contains("IllegalStateException: boom"));
        backend.events.clear();
        // A second upload run must send nothing, which shows the log was removed after the first
        // run.
        new CrashUploadThread().run();
        Thread.sleep(300);
        assertFalse(backend.events.toString().contains("apperror"));
    }

    @Test
    public void failedSignedUploadIsRetriedSigned() throws Exception {
        AtomicInteger signed = new AtomicInteger();
        // Port 0 lets the system pick a free port. Only the first request whose Topic header is
        // the signed topic gets 500; every other request gets 200 with no body (-1).
        HttpServer failingOnce = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failingOnce.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            boolean isSigned = AppConfig.signedTopic.equals(ex.getRequestHeaders().getFirst("Topic"));
            ex.sendResponseHeaders(isSigned && signed.incrementAndGet() == 1 ? 500 : 200, -1);
            ex.close();
        });
        failingOnce.start();
        try {
            // Points the mgdata_url meta-data at this server so the uploads in this test reach it.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                    .putString("mgdata_url", "http://127.0.0.1:" + failingOnce.getAddress().getPort() + "/mgdata");
            AppConfig.context = app;
            AppConfig.retryCount.set(0);
            MgDataSdk.reportError("boom");
            // A second signed request shows that the failed upload was sent again under the signed
            // topic.
            await(() -> signed.get() == 2);
        } finally {
            // Stopped in finally so a failed await does not leave the port bound.
            failingOnce.stop(0);
        }
    }
}
