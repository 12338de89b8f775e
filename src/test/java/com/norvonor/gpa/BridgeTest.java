/*
 * Robolectric tests of the page-to-app bridge. Before each test the game is launched; handlers are
 * then invoked by name through call, which returns the JSON reply, or send. The tests check
 * replies, the game window, the intents started and what reached the backend. The file-input
 * helper acts as the page pressing a file input, and the last two tests follow the chooser, camera
 * and video results back to the page's callback.
 */
package com.norvonor.gpa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BridgeTest extends GameTestBase {
    /**
     * Holds the Uri array last passed to the page's callback.
     */
    private Uri[] pageGot;
    /**
     * Lets a null answer be told apart from no answer at all.
     */
    private boolean pageAnswered;

    @Before
    public void start() {
        launch();
    }

    @Test
    public void appVersion() throws Exception {
        // Status 0 means success. Version code 1 and name "1.0" are the test build's values.
        JSONObject reply = call("df_getAppVersion", "{}");
        assertEquals(0, reply.getInt("status"));
        assertEquals(1, reply.getJSONObject("data").getInt("versionCode"));
        assertEquals("1.0", reply.getJSONObject("data").getString("versionName"));
    }

    @Test
    public void windowStyleSetIsAppliedAndReadBack() throws Exception {
        // The style object is passed as given, and df_getWindowStyle must give back the same
        // object.
        String style = "{\"window_style\":30,\"status_bar_style\":\"light\",\"navigation_bar_style\":\"light\","
                + "\"status_bar_color\":\"rgba(255,0,0,1)\",\"navigation_bar_color\":\"rgba(0,0,255,0.5)\"}";
        send("df_setWindowStyle", style);
        // rgba(255,0,0,1) gives opaque red, since alpha 1 × 255 = 255.
        assertEquals(Color.RED, game.getWindow().getStatusBarColor());
        JSONObject reply = call("df_getWindowStyle", "{}");
        assertEquals(new JSONObject(style).toString(), reply.getJSONObject("data").toString());
    }

    @Test
    public void loginParamsAndUnsupportedMethods() throws Exception {
        // The login parameters list some modes as supported (two true here) and at least one as
        // not.
        JSONObject modes = call("df_getLoginParams", "{}").getJSONObject("data").getJSONObject("supportMode");
        assertTrue(modes.getBoolean("qq"));
        assertTrue(modes.getBoolean("quickVerify"));
        assertFalse(modes.getBoolean("wechat"));
        // Supported but unimplemented login methods answer status -1, and an unknown handler name
        // answers -2.
        assertEquals(-1, call("df_login", "{}").getInt("status"));
        assertEquals(-1, call("df_loginWechat", "{}").getInt("status"));
        assertEquals(-2, call("df_noSuchMethod", "{}").getInt("status"));
    }

    @Test
    public void closeWindowTwiceWithinTwoSecondsCloses() throws Exception {
        // One close request leaves the game open, and a second request right after it finishes the
        // game.
        send("df_closeWindow", "{}");
        assertFalse(game.isFinishing());
        send("df_closeWindow", "{}");
        assertTrue(game.isFinishing());
    }

    @Test
    public void reportLoginSendsUserAndAppPropsToBackendAndAnalytics() throws Exception {
        // A login report must reach the app backend with uid and with the account sent as
        // username. An app_props report carrying the package and the same uid must follow, and the
        // analytics login event must have app_id u1 and type 5.
        send("df_report", "{\"event\":\"login\",\"uid\":\"u1\",\"account_type\":\"qq\",\"account\":\"bob\"}");
        String login = received(backend.reports, "\"event\":\"login\"");
        assertTrue(login.contains("\"uid\":\"u1\"") && login.contains("\"username\":\"bob\""));
        String props = received(backend.reports, "\"app_props\"");
        assertTrue(props.contains("\"package_name\":\"com.norvonor.tgzj\"") && props.contains("\"uid\":\"u1\""));
        String event = received(backend.events, "\"event\":\"login\"");
        assertTrue(event.contains("\"app_id\":\"u1\"") && event.contains("\"type\":\"5\""));
    }

    @Test
    public void reportCreateStartpayAndOtherEvents() throws Exception {
        send("df_report", "{\"event\":\"create\",\"roleId\":\"r1\",\"rolename\":\"hero\",\"serverid\":\"s1\"}");
        send("df_report", "{\"event\":\"startpay\",\"step\":\"1\",\"type\":\"wx\",\"paysum\":\"6\",\"orderId\":\"o1\",\"itemid\":\"i1\"}");
        send("df_report", "{\"event\":\"levelup\",\"level\":\"3\"}");
        // Fields are renamed for each target: roleId becomes role for the backend and roleid for
        // analytics, and serverid becomes server and _serverid.
        String create = received(backend.reports, "\"event\":\"create\"");
        assertTrue(create.contains("\"role\":\"r1\"") && create.contains("\"role_name\":\"hero\"") && create.contains("\"server\":\"s1\""));
        String created = received(backend.events, "\"event\":\"create\"");
        assertTrue(created.contains("\"roleid\":\"r1\"") && created.contains("\"rolename\":\"hero\"") && created.contains("\"_serverid\":\"s1\""));
        String pay = received(backend.events, "\"event\":\"startpay\"");
        // itemnum 1 appears although the request gave none, so it is filled in on the way to
        // analytics.
        assertTrue(pay.contains("\"orderid\":\"o1\"") && pay.contains("\"paysum\":\"6\"") && pay.contains("\"itemnum\":\"1\""));
        // An event with no special handling reaches the backend with its fields as given.
        assertTrue(received(backend.reports, "\"levelup\"").contains("\"level\":\"3\""));
    }

    @Test
    public void openPageShowsUrlInItsOwnPage() throws Exception {
        // The URL must open in DfPayActivity, whose WebView loads it unchanged, and back must
        // finish that page.
        assertEquals(0, call("df_openPage", "{\"url\":\"http://127.0.0.1:8765/pay?o=1\"}").getInt("status"));
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(DfPayActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(DfPayActivity.class, started).setup().get();
        assertEquals("http://127.0.0.1:8765/pay?o=1", shadowOf(findWebView(page)).getLastLoadedUrl());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    private static WebView findWebView(Activity page) {
        // Takes the first child of the content view as the page's WebView.
        return (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void shareHandsTitleAndLinkToShareSheet() throws Exception {
        // icon and tp are sent but not checked. The share sheet must get the subject "Play" and
        // the text made of the description, a newline and the url.
        send("df_share", "{\"title\":\"Play\",\"description\":\"Come\",\"url\":\"http://127.0.0.1/s\",\"icon\":\"\",\"tp\":\"1\"}");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), started.getComponent().getClassName());
        Activity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        // The chooser intent carries the SEND intent in EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Play", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Come\nhttp://127.0.0.1/s", send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(share.isFinishing());
    }

    /** Presses the page's file input, as the page does. */
    private Intent fileInput(String accept, boolean capture) {
        // Records whatever the game hands back to the page.
        ValueCallback<Uri[]> callback = uris -> {
            pageAnswered = true;
            pageGot = uris;
        };
        // Reset first so a later answer, even a null one, can be detected.
        pageAnswered = false;
        // Calls onShowFileChooser on the game's chrome client directly, with parameters built from
        // accept and capture, then returns the intent the game started.
        shadowOf(game.webView).getWebChromeClient().onShowFileChooser(game.webView, callback, new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{accept};
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType(accept);
            }
        });
        return shadowOf(game).getNextStartedActivity();
    }

    @Test
    public void fileChooserGivesChosenUriOrNullWhenCancelled() {
        // Without capture the game must start a chooser. A result on request code 100 passes the
        // chosen Uri as a one-element array, and a cancel answers the page with null.
        Intent chooser = fileInput("image/*", false);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri chosen = Uri.parse("content://media/external/images/1");
        shadowOf(game).callOnActivityResult(100, Activity.RESULT_OK, new Intent().setData(chosen));
        assertArrayEquals(new Uri[]{chosen}, pageGot);
        fileInput("image/*", false);
        shadowOf(game).callOnActivityResult(100, Activity.RESULT_CANCELED, null);
        // pageAnswered shows the page was answered, not left waiting.
        assertTrue(pageAnswered);
        assertNull(pageGot);
    }

    @Test
    public void cameraAndVideoCaptureReachThePage() {
        // With capture on for images, the camera is started and told to write to a fileprovider
        // Uri. A result with no intent, or with an empty one, must still deliver that Uri.
        Intent camera = fileInput("image/*", true);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.norvonor.tgzj.fileprovider", photo.getAuthority());
        shadowOf(game).callOnActivityResult(100, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, pageGot);
        photo = fileInput("image/*", true).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(game).callOnActivityResult(100, Activity.RESULT_OK, new Intent());
        assertArrayEquals(new Uri[]{photo}, pageGot);
        // A capture request for video must start video capture. Its result comes back on request
        // code 120 and passes on the Uri the camera returned.
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, fileInput("video/*", true).getAction());
        Uri video = Uri.parse("content://media/external/video/2");
        shadowOf(game).callOnActivityResult(120, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, pageGot);
    }
}
