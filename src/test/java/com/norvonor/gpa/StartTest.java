/*
 * Checks what happens from app start to the first page: the URL and headers the web view loads,
 * the stored device id and growing launch count, activation messages reaching the local backend,
 * the update check, the permission step through PrepareActivity, deep links and the back key. Each
 * test launches through GameTestBase, which points the app at a Backend on a free port and grants
 * permissions unless launchAsIs is used.
 */
package com.norvonor.gpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.norvonor.tgzj.R;
import com.norvonor.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class StartTest extends GameTestBase {
    /**
     * Parses whatever URL the web view loaded last, so it reflects the most recent launch or deep
     * link.
     */
    private Uri homePage() {
        return Uri.parse(shadowOf(game.webView).getLastLoadedUrl());
    }

    @Test
    public void launcherLoadsHomePageWithQueryAndLaunchCount() {
        launch();
        Uri url = homePage();
        // Clearing the query leaves just the page address, which stays at port 8765 while the
        // backend here listens on a free port.
        assertEquals("http://127.0.0.1:8765/game/index.html", url.buildUpon().clearQuery().build().toString());
        assertEquals(AppConstants.deviceId, url.getQueryParameter("device_id"));
        assertTrue(Integer.parseInt(url.getQueryParameter("status_bar_height")) > 0);
        assertEquals("20", url.getQueryParameter("window_style"));
        assertEquals("default", url.getQueryParameter("status_bar_style"));
        assertEquals("default", url.getQueryParameter("navigation_bar_style"));
        // X-Run-Count travels as an extra request header and counts launches, starting at 1 on
        // fresh storage.
        assertEquals("1", shadowOf(game.webView).getLastAdditionalHttpHeaders().get("X-Run-Count"));
        assertEquals(Color.BLACK, game.getWindow().getNavigationBarColor());
    }

    @Test
    public void deviceIdIsMadeOnceAndLaunchCountGrows() {
        launch();
        // The id is kept in df_activation.cfg in app storage and also sent to the page as
        // device_id.
        String deviceId = FileUtils.readText(app, "df_activation.cfg");
        assertFalse(deviceId.isEmpty());
        assertEquals(deviceId, homePage().getQueryParameter("device_id"));
        controller.pause().stop().destroy();
        // Clearing the static id makes the second launch read it back from the file; the same id
        // and a count of 2 show it was kept, not made again.
        AppConstants.deviceId = null;
        launch();
        assertEquals(deviceId, homePage().getQueryParameter("device_id"));
        assertEquals("2", shadowOf(game.webView).getLastAdditionalHttpHeaders().get("X-Run-Count"));
    }

    @Test
    public void activationReachesBackendAndAnalytics() throws Exception {
        launch();
        // received polls for up to ten seconds because the uploads arrive asynchronously; reports
        // hold POST /report bodies and events the decoded analytics uploads.
        assertTrue(received(backend.reports, "\"activation\"").contains("\"device_id\":\"" + AppConstants.deviceId + "\""));
        assertTrue(received(backend.events, "\"activation\"").contains("\"bundle_id\":\"com.norvonor.tgzj\""));
    }

    @Test
    public void newerVersionOpensUpdateScreen() throws Exception {
        // The backend answers this file only when its version_code is above the one the app sends;
        // 2 opens the screen here and 1 does not in the next test, so the installed code is 1.
        writeVersions("{\"version_code\":2,\"version_name\":\"1.1\",\"notes\":\"Fixes\",\"download_url\":\"http://127.0.0.1/g.apk\"}");
        launch();
        // The update screen can open only after the version reply arrives, so the test waits for
        // it instead of reading once.
        Intent update = await(() -> shadowOf(game).getNextStartedActivity());
        assertEquals(UpdateActivity.class.getName(), update.getComponent().getClassName());
        // Robolectric does not start the next activity by itself, so the captured Intent is built
        // into UpdateActivity to check its texts and buttons.
        Activity screen = Robolectric.buildActivity(UpdateActivity.class, update).setup().get();
        assertEquals("New version 1.1", ((TextView) screen.findViewById(R.id.update_version)).getText().toString());
        assertEquals("Fixes", ((TextView) screen.findViewById(R.id.update_notes)).getText().toString());
        screen.findViewById(R.id.update_ok).performClick();
        // OK starts an activity whose data is the download_url; close then finishes the screen.
        assertEquals("http://127.0.0.1/g.apk", shadowOf(screen).getNextStartedActivity().getDataString());
        screen.findViewById(R.id.update_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sameOrOlderVersionOpensNothing() throws Exception {
        writeVersions("{\"version_code\":1,\"version_name\":\"1.0\"}");
        launch();
        // Waiting for the activation report and then half a second gives any version reply time to
        // arrive before asserting that nothing was started.
        received(backend.reports, "\"activation\"");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    /** Launches without permissions and answers PrepareActivity's request with grant. */
    private int prepare(int grant) {
        // launchAsIs skips the permission grants, so the game hands off to PrepareActivity for a
        // result and has no web view yet.
        launchAsIs();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(PrepareActivity.class.getName(), started.intent.getComponent().getClassName());
        assertNull(game.webView);
        Activity prepare = Robolectric.buildActivity(PrepareActivity.class, started.intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(prepare).getLastRequestedPermission();
        // Both permission results carry the same answer.
        prepare.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{grant, grant});
        // The result code is delivered to the game by hand, since separately built activities are
        // not linked; OK goes on to the home page, CANCELED finishes the game.
        shadowOf(game).receiveResult(started.intent, shadowOf(prepare).getResultCode(), null);
        return shadowOf(prepare).getResultCode();
    }

    @Test
    public void grantedPermissionsGoOnToHomePage() {
        assertEquals(Activity.RESULT_OK, prepare(PackageManager.PERMISSION_GRANTED));
        assertEquals("20", homePage().getQueryParameter("window_style"));
    }

    @Test
    public void refusedPermissionsCloseTheGame() {
        assertEquals(Activity.RESULT_CANCELED, prepare(PackageManager.PERMISSION_DENIED));
        assertTrue(game.isFinishing());
    }

    @Test
    public void deepLinkOnHomeHostIsLoadedOthersIgnored() {
        launch();
        // A df_jump_url on the home host is loaded; idling 200 ms lets delayed main-thread work
        // run before the check.
        controller.newIntent(new Intent().putExtra("df_jump_url", "http://127.0.0.1:8765/game/shop.html"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("http://127.0.0.1:8765/game/shop.html", shadowOf(game.webView).getLastLoadedUrl());
        // Neither a URL on another host nor an intent without df_jump_url changes the last loaded
        // URL.
        controller.newIntent(new Intent().putExtra("df_jump_url", "http://elsewhere.example/x"));
        controller.newIntent(new Intent().putExtra("other", "x"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("http://127.0.0.1:8765/game/shop.html", shadowOf(game.webView).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInWebHistoryThenWarnsBeforeLeaving() {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With web history the back key calls goBack once; without it the key shows a warning
        // toast and the activity keeps running.
        shadowOf(game.webView).setCanGoBack(true);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(game.webView).getGoBackInvocations());
        shadowOf(game.webView).setCanGoBack(false);
        game.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次后退键退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
    }
}
