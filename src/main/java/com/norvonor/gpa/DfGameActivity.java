/*
 * Hosts the game's web page in a WebView and links it to native features: system-bar styling, file
 * picking and camera capture, QQ and SecVerify phone-number login, event reporting, download and
 * install tasks, sharing and extra pages. onCreate reads the window settings from
 * AppConstants.config and applies them. It then calls initApp at once, or only after
 * PrepareActivity returns RESULT_OK for request code 5. initApp fills AppConstants, restores
 * downloads and ends in setupWebView, which loads the home URL and registers the "df_invoke"
 * bridge handler. JsBridgeInvoker routes each page call to a handler_* method, and every reply
 * goes out through callbackJsBridge. Login flows keep their responder in a field and answer from
 * SDK callbacks, while onActivityResult sorts results by request code.
 */
package com.norvonor.gpa;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norvonor.gpa.t.AccountSdk;
import com.norvonor.gpa.bean.DownloadTaskBean;
import com.norvonor.gpa.extras.ExtrasHandler;
import com.norvonor.tgzj.R;
import com.norvonor.utils.CameraUtils;
import com.norvonor.utils.ColorUtils;
import com.norvonor.utils.FileUtils;
import com.norvonor.utils.MetaDataUtils;
import com.norvonor.utils.device.AppInfoUtils;
import com.norvonor.utils.device.DeviceIdUtils;
import com.norvonor.utils.device.PermissionUtils;
import com.norvonor.utils.jsbridge.BridgeCallback;
import com.norvonor.utils.jsbridge.BridgeHandler;
import com.mob.MobSDK;
import com.mob.secverify.OAuthPageEventCallback;
import com.mob.secverify.OperationCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.UiLocationHelper;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;
import com.mob.tools.utils.DeviceHelper;
import com.tencent.connect.UnionInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏容器界面
 */
public class DfGameActivity extends NotchBaseActivity  {
    /**
     * Message codes for main_activity_handler. handleMessage acts only on MSG_FindNewVersion; any
     * other code reaching it falls into the default branch, which just logs the number.
     */
    final static public int MSG_FindNewVersion = 1;
    final static public int MSG_StartGame = 2;
    final static public int MSG_Login = 10;
    final static public int MSG_RELOAD_ALL = 11;
    final static public int MSG_RELOAD_MAIN = 12;
    public static final String TAG = "dfapp";
    /**
     * Window style codes. applyWindowStyle compares them by range: 20 up to but not including 30
     * (the three immersive styles) gets transparent bars by default. setupWebView forces
     * statusBarHeight to 0 for WS_NORMAL and WS_FULLSCREEN, and the chosen code is also sent to
     * the page in the URL and through df_getWindowStyle.
     */
    public static final int WS_NORMAL = 10;
    public static final int WS_IMMERSIVE_STATUS = 20;
    public static final int WS_IMMERSIVE_STATUS_NAVIGATION = 21;
    public static final int WS_IMMERSIVE_STATUS_HIDE_NAVIGATION = 22;
    public static final int WS_FULLSCREEN = 30;
    /**
     * Bar style values. Only an exact "light" changes anything in applyWindowStyle, so "default"
     * or any other string keeps the system's default icon colour.
     */
    public static final String BAR_STYLE_LIGHT = "light";
    public static final String BAR_STYLE_DEFAULT = "default";
    //region 状态成员变量变量
    MyWebView webView;
    // 是否支持一键登录
    private boolean quickVerifySupported = false;
    //endregion
    int statusBarHeight;
    // 下载任务管理器
    DownloadHelper downloadTaskManager;

    /**
     * Last flag set built by applyWindowStyle, kept so that onWindowFocusChanged can apply the
     * same flags again each time the window regains focus.
     */
    int systemUiFlags;

    // 窗口样式
    private int windowStyle;
    // 状态栏样式
    private String statusBarStyle;
    // 虚拟按键栏样式
    private String navigationBarStyle;
    // 状态栏颜色
    private String statusBarColor;
    // 虚拟按键栏颜色
    private String navigationBarColor;

    //region 主句柄
    public Handler main_activity_handler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so work triggered from worker threads, such as the update
        // check, lands on the UI thread here.
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "msg" + msg.what);
            switch (msg.what) {
                // msg.obj must be the version JSONObject; it travels to UpdateActivity as the
                // string extra "versionData". Request code 3 has no branch of its own in
                // onActivityResult.
                case MSG_FindNewVersion: {
                    JSONObject j = (JSONObject) msg.obj;
                    Bundle bundle = new Bundle();
                    bundle.putString("versionData", j.toString());
                    Intent intent = new Intent(DfGameActivity.this, UpdateActivity.class);
                    // REORDER_TO_FRONT brings an existing UpdateActivity instance forward instead
                    // of stacking a second one when another version message arrives.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 3);
                    break;
                }
                default:
                    Log.e("handle_msg", String.format("%d", msg.what));
                    break;
            }
        }
    };
    //endregion
    Tencent qqAuth = null;
    /**
     * QQ app id read from the "douf" entry of plat_info under "qq_secret_id". While it is null, no
     * Tencent instance is created and df_loginQQ answers -5; it is also copied into the login
     * result as "client_id".
     */
    String qqSecretId = null;
    // 最近一次QQ登录返回的用户信息
    JSONObject qqUserInfo = null;

    //region onActivityResult 相关代码
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending WebView chooser callback. Every path that answers it sets it back to null, so a
     * later activity result cannot deliver a second value to the same request.
     */
    private ValueCallback<Uri[]> fileCallbackArray;    // for above Android 5.0
    /**
     * Output location handed to the camera. handleFileChooserResult returns it when the photo
     * result intent carries neither a data string nor ClipData.
     */
    private Uri cameraImageUri;                         // used by cameras

    /**
     * Chrome client that answers page file inputs, either by launching the camera or by opening
     * the system chooser, and leaves the answer to onActivityResult.
     */
    public class FileChooserChromeClient extends WebChromeClient {

        /**
         * Stores the callback first, then picks a path. A capture request launches the camera for
         * the first accept type (image or video); anything else is refused by delivering null and
         * returning false. A non-capture request opens the chooser built by WebView.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            Log.d("TAG", "onShowFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)");

            // save the callback so we can fill it in inside the activity result callback
            fileCallbackArray = filePathCallback;

            String[] acceptTypes = fileChooserParams.getAcceptTypes();

            boolean capture = fileChooserParams.isCaptureEnabled();

            if (capture) {
                // Guard needed before reading acceptTypes[0]; a capture request with no accept
                // types is refused at once.
                if (acceptTypes.length == 0) {
                    filePathCallback.onReceiveValue(null);
                    fileCallbackArray = null;
                    return false;
                }
                if (acceptTypes[0].toLowerCase().startsWith("image")) {
                    startImageCapture();
                } else if (acceptTypes[0].toLowerCase().startsWith("video")) {
                    startVideoCapture();
                } else {
                    filePathCallback.onReceiveValue(null);
                    fileCallbackArray = null;
                    return false;
                }
            } else {
                // createIntent builds a picker intent from the page's accept types. Request code
                // 100 routes the result back through onActivityResult into
                // handleFileChooserResult.
                Intent intent = fileChooserParams.createIntent();
                startActivityForResult(Intent.createChooser(intent, "File Browser"), 100);
            }

            // Returning true tells WebView the chooser is showing, so the stored callback stays
            // pending until onActivityResult answers it.
            return true;
        }
    }


    /**
     * Turns a request-code-100 result into the Uri array for fileCallbackArray, then clears the
     * field. It does nothing unless the code is 100 and a callback is pending, so repeated results
     * are ignored.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        // Both conditions are required: other request codes belong to other flows, and with no
        // pending callback there is nothing to answer.
        if (requestCode != 100 || fileCallbackArray == null) return;

        Uri[] results;
        String dataString;
        ClipData clipData;

        if (resultCode == RESULT_OK) {
            // If there is not data, then we may have taken a photo
            if (intent == null || (intent.getDataString() == null && intent.getClipData() == null)) {
                results = new Uri[]{cameraImageUri};
            } else {
                dataString = intent.getDataString();
                clipData = intent.getClipData();

                results = null;
                // Multiple selection arrives as ClipData, with one Uri per item in selection
                // order; for example, three picked files give a three-element array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }

                // When a data string is present it replaces any ClipData list, so the page then
                // receives exactly one Uri.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        } else {
            // A cancelled or failed result delivers null, which WebView treats as no file chosen.
            results = null;
        }
        // The callback is answered exactly once and then cleared, so the page can open the chooser
        // again.
        fileCallbackArray.onReceiveValue(results);
        fileCallbackArray = null;
    }

    /**
     * Launches the video recorder with the high-quality setting and request code 120.
     * onActivityResult handles that code on its own path, returning data.getData() rather than
     * going through handleFileChooserResult.
     */
    private void startVideoCapture() {
        final Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);// 画质0或1
        // Limit is in seconds, so recordings stop at 10 seconds.
        captureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);// 录制时长
        startActivityForResult(captureIntent, 120);
    }

    /**
     * Prepares a file in the external storage root, records its Uri in cameraImageUri, and starts
     * the camera with request code 100, so a photo comes back through the same path as the file
     * picker.
     */
    private void startImageCapture() {
        File photo = new File(Environment.getExternalStorageDirectory().getPath(), SystemClock.currentThreadTimeMillis() + ".jpg");
        cameraImageUri = Uri.fromFile(photo);  //Uri.fromFile(photo)为Uri.file类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            cameraImageUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photo);//通过FileProvider创建一个content类型的Uri
        }
        // Request code 100 makes onActivityResult send this result to handleFileChooserResult,
        // which falls back to cameraImageUri.
        CameraUtils.takePhoto(this, cameraImageUri, 100);
    }
    //endregion

    private long lastBackPressTime = 0;

    /**
     * Any exception raised while handling the new configuration is printed and swallowed, so a
     * rotation never crashes the activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies access_token, expires_in and openid from a QQ login result into qqAuth, so that
     * isSessionValid and getAccessToken work in fetchUnionId. A missing key throws inside the try
     * and is only printed, and empty values are skipped; in both cases the session stays unset.
     */
    public void tencentInitOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            // All three values must be non-empty; a partial set would leave the session
            // half-filled.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                qqAuth.setAccessToken(token, expires);
                qqAuth.setOpenId(openId);
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Login listener passed to qqAuth.login and to Tencent.onActivityResultData. It answers
     * qqLoginResponder with -2 on cancel and -1 on error, and on success starts the union-id
     * lookup, which sends the final reply.
     */
    IUiListener qqLoginListener = new QqLoginListener() {
        @Override
        public void onCancel() {
            super.onCancel();
            Log.v("QQLogin", "Cancel");
            callbackJsBridge(-2, "cancel", null, qqLoginResponder);
        }

        // The error reply carries errorCode, errorMessage and errorDetail in data, and also puts
        // errorMessage in msg.
        @Override
        public void onError(UiError uiError) {
            super.onError(uiError);
            Log.v("QQLogin", "Error");
            JSONObject data = new JSONObject();
            try {
                data.put("errorCode", uiError.errorCode);
                data.put("errorMessage", uiError.errorMessage);
                data.put("errorDetail", uiError.errorDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackJsBridge(-1, uiError.errorMessage, data, qqLoginResponder);

        }

        // Order matters here: tencentInitOpenidAndToken must run before fetchUnionId, because
        // fetchUnionId rejects the call when the session is not valid. The result is kept in
        // qqUserInfo so a later df_loginQQ with a live session can reuse it without logging in
        // again.
        @Override
        protected void handleComplete(JSONObject data) {
            super.handleComplete(data);
            long elapsedRealtime = SystemClock.elapsedRealtime();
            Log.d("SDKQQAgentPref", "AuthorSwitch_SDK:" + elapsedRealtime);

            // Fills the session from the same JSON the SDK returned.
            tencentInitOpenidAndToken(data);
            try {
                data.put("client_id", qqSecretId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // qqUserInfo holds the same object that fetchUnionId later adds "unionid" to, so the
            // cached copy keeps that field too.
            qqUserInfo = data;
            fetchUnionId(data);
        }
    };

    /**
     * Second step of QQ login. It asks the SDK for the union id and answers qqLoginResponder: -1
     * with no valid session, -2 on cancel, -3 on SDK error, and 0 otherwise. userInfo is changed
     * in place by adding "unionid".
     */
    private void fetchUnionId(final JSONObject userInfo) {
        // Also reached from handler_login_qq with the cached qqUserInfo, so this check is what
        // rejects a session that has meanwhile become invalid.
        if (qqAuth == null || !qqAuth.isSessionValid()) {
            Toast.makeText(this, "please login frist!", Toast.LENGTH_LONG).show();
            callbackJsBridge(-1, "please login frist!", null, qqLoginResponder);
            return;
        }
        // Each call creates its own listener, but all of them answer through the shared
        // qqLoginResponder field, so the most recent df_loginQQ caller gets the reply.
        IUiListener listener = new IUiListener() {
            @Override
            public void onCancel() {
                Toast.makeText(DfGameActivity.this, "onCancel", Toast.LENGTH_LONG).show();
                callbackJsBridge(-2, "cancel", null, qqLoginResponder);
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(DfGameActivity.this, uiError.errorMessage, Toast.LENGTH_LONG).show();
                callbackJsBridge(-3, uiError.errorMessage, null, qqLoginResponder);
            }

            @Override
            public void onComplete(Object response) {
                // A null response, or one without "unionid", still answers status 0 with userInfo;
                // only msg changes to "success but not unionid", so the page must check
                // data.unionid itself.
                if (response != null) {
                    JSONObject json = (JSONObject) response;
                    try {
                        String unionid = json.getString("unionid");
                        userInfo.put("unionid", unionid);
                        callbackJsBridge(0, "success", userInfo, qqLoginResponder);
                    } catch (Exception e) {
                        Toast.makeText(DfGameActivity.this, "no unionid", Toast.LENGTH_LONG).show();
                        callbackJsBridge(0, "success but not unionid", userInfo, qqLoginResponder);
                    }
                } else {
                    Toast.makeText(DfGameActivity.this, "no unionid", Toast.LENGTH_LONG).show();
                    callbackJsBridge(0, "success but not unionid", userInfo, qqLoginResponder);
                }
            }
        };

        // The union-id request uses the access token set by tencentInitOpenidAndToken.
        UnionInfo unionInfo = new UnionInfo(this, qqAuth.getAccessToken());

        unionInfo.getUnionId(listener);
    }

    /**
     * Builds {"status","msg","data"} and hands it to the responder as a string. Status 0 means
     * success; negative values are flow-specific errors. For example, callbackJsBridge(-2,
     * "cancel", null, r) sends {"status":-2,"msg":"cancel"}.
     */
    public void callbackJsBridge(final int status, final String msg, final JSONObject data, final BridgeCallback responder) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("status", status);
            resp.put("msg", msg);
            // JSONObject.put with a null value removes the key, so a null data (or msg) is left
            // out of the reply rather than sent as null.
            resp.put("data", data);
            // The reply is posted to the UI thread, which lets SDK callbacks and the worker
            // threads in handler_getInstallProgress answer through this same method.
            runOnUiThread(() -> {
                        responder.onCallback(resp.toString());
                    }
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Startup sequence, run only once permissions are settled: SecVerify check and pre-verify,
     * AccountSdk init, launch count, app metadata into AppConstants, device id, download manager,
     * then the WebView. The device id must be set before setupWebView, because initWebView puts it
     * into the page URL.
     */
    private void initApp() {
        // Only when verification is supported does pre-verify start; otherwise a toast is shown
        // and startup continues.
        quickVerifySupported = SecVerify.isVerifySupport();
        if(quickVerifySupported) {
            mobtech_preVerify(this);
        }else {
            Toast.makeText(this, "当前环境不支持", Toast.LENGTH_SHORT).show();
        }
        AccountSdk.initSdk(this.getApplication());
        // Must run before setupWebView, which saves the config again, and before the first page
        // load, because it puts the run count into ExtraHeaders.
        updateLaunchCount();// 启动次数统计
        //region 获取本应用渠道及appId
        AppConstants.appName = new AppInfoUtils(this).getAppName();
        AppConstants.packageName = new AppInfoUtils(this).getPackageName();
        AppConstants.versionName = new AppInfoUtils(this).getVersionName();
        AppConstants.signature = new AppInfoUtils(this).getSignature();
        AppConstants.channel = MetaDataUtils.getMetaData(this, "CHANNEL");
        AppConstants.subChannel = MetaDataUtils.getMetaData(this, "SUBCHANNEL");
        AppConstants.appId = MetaDataUtils.getMetaData(this, "df_app_id");
        //endregion
        //region 读取/生成DeviceId， 并报告激活事件
        String devid = FileUtils.readText(this, "df_activation.cfg");
        // The device id is kept in df_activation.cfg. When that file is missing or empty, a new id
        // is made, saved, and an "activation" event is reported; on later launches the saved id is
        // reused and nothing is reported.
        if (null == devid || devid.equals("")) {
            JSONObject activationEvent = new JSONObject();
            AppConstants.deviceId = DeviceIdUtils.getDeviceId(this);
            // Falls back to a random UUID when DeviceIdUtils yields an empty string, so deviceId
            // is never empty after this block.
            if (AppConstants.deviceId.equals("")) {
                AppConstants.deviceId = UUID.randomUUID().toString();
            }
            FileUtils.writeText(this, "df_activation.cfg", AppConstants.deviceId);
            // The report runs on its own thread so that network calls stay off the main thread;
            // any failure is printed and startup is not affected.
            new Thread() {
                public void run() {
                    try {
                        activationEvent.put("event", "activation");
                        ReportClient.reportEvent(activationEvent);
                        AccountSdk.logout();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            // Reusing the saved id keeps it the same across launches, even if DeviceIdUtils would
            // later return something else.
            AppConstants.deviceId = devid;
        }
        //endregion
        //初始化下载任务管理器
        downloadTaskManager = new DownloadHelper(this, main_activity_handler, getString(R.string.download_list_cfg));
        // 恢复下载任务
        downloadTaskManager.restoreTasks();

        // The WebView is set up last, after AppConstants and the download manager exist, so bridge
        // calls arriving once the page loads find them ready.
        setupWebView();
    }

    /**
     * Saves config, starts the update check, works out the top inset for the page, loads the home
     * page, and then wires the chooser client, the bridge handler and any launch intent.
     */
    private void setupWebView() {
        // Second save of the config in one startup; updateLaunchCount has already saved the
        // incremented run count.
        GpaConfig.saveConfig(this); // 保存信息（包括启动次数）
        checkUpdate();
        statusBarHeight = d.a.a.a.a_2.f().h(getWindow());
        // With WS_NORMAL the page sits below the status bar, and with WS_FULLSCREEN the bar is
        // hidden, so in both cases the page needs no top inset and 0 is sent.
        if (windowStyle == WS_NORMAL || windowStyle == WS_FULLSCREEN) {
            statusBarHeight = 0;
        }
        // An empty target makes initWebView load AppConfigLoader.homeUrl.
        initWebView("");
        webView.setWebChromeClient(new FileChooserChromeClient());
        // Every page call goes through the single "df_invoke" handler, and JsBridgeInvoker reads
        // the "method" field to choose the work.
        webView.registerHandler("df_invoke", new JsBridgeInvoker());
        // Handled after webView is assigned, because a df_jump_url schedules webView.loadUrl.
        handleIntent(getIntent());
    }

    /**
     * Rebuilds systemUiFlags from scratch on each call, using the five style fields, then sets bar
     * colours. Example: WS_IMMERSIVE_STATUS with status style "light" on API 23+ gives
     * IMMERSIVE_STICKY|LAYOUT_FULLSCREEN|LAYOUT_STABLE|LIGHT_STATUS_BAR, a transparent status bar
     * and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
     */
    private void applyWindowStyle() {
        // Starting from 0 means a code outside the five cases ends up with no layout flags at all,
        // and only the light-icon flags added below can apply.
        systemUiFlags = 0;
        switch (windowStyle) {
            case WS_NORMAL:
                systemUiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                break;
            case WS_IMMERSIVE_STATUS:
                systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                break;
            case WS_IMMERSIVE_STATUS_NAVIGATION:
                systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
                break;
            case WS_IMMERSIVE_STATUS_HIDE_NAVIGATION:
                systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                break;
            case WS_FULLSCREEN:
                systemUiFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                break;
            default:
                break;
        }
        // Records whether any bar colour or light-icon flag was set. The window paints bar
        // backgrounds only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, so colours set without it would
        // not show.
        boolean need_flag = false;
        // 处理状态栏
        if (statusBarStyle.equals(BAR_STYLE_LIGHT)) {
            // Light status icons need API 23 and light navigation icons need API 26; on older
            // devices the "light" style is ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                need_flag = true;
            }
        }
        // navigationBarStyle, like statusBarStyle, is dereferenced without a null check, so both
        // must hold strings from config or from df_setWindowStyle.
        if (navigationBarStyle.equals(BAR_STYLE_LIGHT)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                systemUiFlags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                need_flag = true;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // An explicit colour wins only when it starts with "rgba" (any case) and is parsed by
            // ColorUtils.parseRgba. Any other string, such as a hex value, falls through to the
            // style-based transparent defaults below.
            if (statusBarColor != null && statusBarColor.toLowerCase().startsWith("rgba")) {
                getWindow().setStatusBarColor(ColorUtils.parseRgba(statusBarColor));
                need_flag = true;
            } else {
                // Codes 20, 21 and 22 get a transparent status bar so the page shows through it;
                // WS_FULLSCREEN (30) is excluded because its bar is hidden.
                if (windowStyle >= WS_IMMERSIVE_STATUS && windowStyle < WS_FULLSCREEN) {
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                    need_flag = true;
                }
                // In WS_NORMAL, a light style also makes the bar transparent, so dark icons are
                // drawn over the window background.
                if (windowStyle == WS_NORMAL && statusBarStyle.equals(BAR_STYLE_LIGHT)) {
                    getWindow().setStatusBarColor(Color.TRANSPARENT);
                    need_flag = true;
                }
            }

            // Same rule for the navigation bar: an "rgba" colour overrides, otherwise immersive
            // styles or a light style in WS_NORMAL make it transparent.
            if (navigationBarColor != null && navigationBarColor.toLowerCase().startsWith("rgba")) {
                getWindow().setNavigationBarColor(ColorUtils.parseRgba(navigationBarColor));
                need_flag = true;
            } else {
                if (windowStyle >= WS_IMMERSIVE_STATUS && windowStyle < WS_FULLSCREEN) {
                    getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    need_flag = true;
                }
                if (windowStyle == WS_NORMAL && navigationBarStyle.equals(BAR_STYLE_LIGHT)) {
                    getWindow().setNavigationBarColor(Color.TRANSPARENT);
                    need_flag = true;
                }
            }
        }
        // The flag is added but never cleared here, so once any call sets it, later calls keep it.
        if (need_flag) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        // Applied to the decor view now and applied again from onWindowFocusChanged.
        getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);

    }

    /**
     * Reads the window style fields before applyWindowStyle, since that method dereferences them.
     * It creates the Tencent instance only when a QQ id is configured, then starts the app either
     * directly or after PrepareActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_df_game);
        getWindow().setBackgroundDrawableResource(R.color.default_window_bg);

        // All five values come from AppConstants.config, which must already be loaded when this
        // activity is created.
        windowStyle = AppConstants.config.getWindow_style();
        statusBarStyle = AppConstants.config.getStatus_bar_style();
        navigationBarStyle = AppConstants.config.getNavigation_bar_style();
        statusBarColor = AppConstants.config.getStatus_bar_color();
        navigationBarColor = AppConstants.config.getNavigation_bar_color();
        // Applied before any page loads, so the first frame already uses the configured bars.
        applyWindowStyle();
        // A missing "douf" entry leaves qqSecretId null, which turns QQ login off for the whole
        // session.
        Map<String, String> info = AppConstants.config.getPlat_info().get("douf");
        if (info != null) {
            qqSecretId = info.get("qq_secret_id");
        }
        // The authority given to Tencent is the same FileProvider authority used by
        // startImageCapture.
        if (qqSecretId != null) {
            qqAuth = Tencent.createInstance(qqSecretId, this.getApplicationContext(), getPackageName() + ".fileprovider");
        }
        // Runtime permissions exist only from API 23; on older devices the install-time grant is
        // enough and initApp runs at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final List<String> mWantPermissionList = new ArrayList<String>();
            mWantPermissionList.add(Manifest.permission.READ_PHONE_STATE);
            mWantPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean has_all_permission = PermissionUtils.hasPermissions(this, mWantPermissionList);
            // If either permission is missing, initApp waits until PrepareActivity returns with
            // request code 5 and RESULT_OK; any other result finishes this activity.
            if (has_all_permission == false) {
                Intent intent = new Intent(this, PrepareActivity.class);
                intent.putExtra("showSplashAd", false);
                startActivityForResult(intent, 5);
            } else {
                Log.v("dfgpa", "拥有需要的权限");
                initApp();
            }
        } else {
            initApp();
        }
    }


    /**
     * Points webView at the layout's WebView, adds the user-agent suffix, and loads the target (or
     * the home URL) with device and window query parameters plus ExtraHeaders. Called from
     * setupWebView with an empty target.
     */
    public void initWebView(String targetUrl) {
        webView = findViewById(R.id.web_webview);

        KeyboardResizeHelper.attach(this);
        // null or "" selects AppConfigLoader.homeUrl.
        if (targetUrl == null || targetUrl.equals("")) {
            targetUrl = AppConfigLoader.homeUrl;
        }
        // Translucent window format, combined with the splash drawable set as the WebView
        // background below.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        WebSettings webSettings = webView.getSettings();

        // The existing user agent is kept and " DOUFANG(GPA/3.2)" is appended to it, so the page
        // and server can tell requests come from this container.
        String oua = webSettings.getUserAgentString() + " DOUFANG(GPA/3.2)";
        webSettings.setUserAgentString(oua);
        webView.setBackgroundResource(R.drawable.splash_holder);
        // The query starts with "?", so the target must not already have a query string. Example:
        // deviceId "abc", height 0, style 10 and both bar styles "default" give
        // "?device_id=abc&status_bar_height=0&window_style=10&status_bar_style=default&navigation_bar_style=default".
        // Values are inserted without URL encoding.
        String full_url = targetUrl + String.format(Locale.getDefault(), "?device_id=%s&status_bar_height=%d",
                AppConstants.deviceId, statusBarHeight);

        full_url += String.format(Locale.getDefault(), "&window_style=%d&status_bar_style=%s&navigation_bar_style=%s",
                windowStyle, statusBarStyle, navigationBarStyle);

        // Sends the headers from ExtraHeaders, including the run count set in updateLaunchCount.
        webView.loadUrl(full_url, ExtraHeaders.getHeaders());
    }


    /**
     * Counts launches: with no saved config the count becomes 1, otherwise it goes up by one (a
     * saved 2 becomes 3). The new count goes into ExtraHeaders and is saved right away.
     */
    private void updateLaunchCount() {
        // A false return from loadConfig is treated as a first launch, so a config that fails to
        // load also resets the count to 1.
        if (!GpaConfig.loadConfig(this)) {
            GpaConfig.runCount = 1;
        } else {
            GpaConfig.runCount++;
        }
        // Must run before initWebView, because the first loadUrl sends these headers.
        ExtraHeaders.putInitialHeader(GpaConfig.runCount);
        GpaConfig.saveConfig(DfGameActivity.this);
    }

    /**
     * Called when the activity is already running and receives a new launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this new intent instead of the one that
        // first created the activity.
        setIntent(intent);

        handleIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Sorts results by request code: Tencent login codes, 5 for PrepareActivity, 1 for splash
     * (only logged), 100 for picker or photo, and 120 for video.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ SDK login results
        if (requestCode == Tencent.LOGIN_REQUEST || requestCode == 10102) {
            // Both codes are handed to the Tencent SDK with qqLoginListener, which goes on into
            // handleComplete or the error and cancel replies.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
        // The codes below are checked after the Tencent handling, so a Tencent code matches no
        // later branch.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult code " + requestCode);
        //region 启动准备界面后会回到这里；
        if (requestCode == 5) {
            // Request 5 is the PrepareActivity started from onCreate when permissions were
            // missing.
            Log.v("dfgpa", "Prepare Activity Over");
            // 开始检查版本更新
            if (resultCode == RESULT_OK) {
                // Only RESULT_OK continues startup. Any other result finishes the activity,
                // because without initApp there is no WebView or download manager.
                initApp();
            } else {
                finish();
            }
        } else if (requestCode == 1) {
            Log.w("dfgpa", "Splash Over");
        }
        //区分处理接收到的消息
        if (requestCode == 100) {
            // With nothing pending the result is dropped; this also covers a duplicate result
            // after the callback was cleared.
            if (fileCallback == null && fileCallbackArray == null)
                return;

            // Single Uri for the pre-Lollipop style callback: null when cancelled or when no data
            // came back.
            Uri results = data == null || resultCode != RESULT_OK ? null : data.getData();

            // for Android 5.0+
            if (fileCallbackArray != null) {
                // The array callback goes through handleFileChooserResult, which also covers
                // multiple selection and the camera photo.
                handleFileChooserResult(requestCode, resultCode, data);
            } else {
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(results);
                    fileCallback = null;
                }
            }
        } else if (requestCode == 120) {
            // Request 120 is the video recorder. The same early return applies when no callback is
            // pending.
            if (fileCallback == null && fileCallbackArray == null)
                return;
            Uri results = data == null || resultCode != RESULT_OK ? null : data.getData();
            // On success the array callback gets a one-element array holding data.getData().
            if (fileCallbackArray != null) {
                if (resultCode == RESULT_OK) {
                    fileCallbackArray.onReceiveValue(new Uri[]{results});
                    fileCallbackArray = null;
                } else {
                    // A cancel gives an empty array rather than null; either way the callback is
                    // then cleared.
                    fileCallbackArray.onReceiveValue(new Uri[]{});
                    fileCallbackArray = null;
                }
            } else if (fileCallback != null) {
                if (resultCode == RESULT_OK) {
                    fileCallback.onReceiveValue(results);
                    fileCallback = null;
                } else {
                    fileCallback.onReceiveValue(Uri.EMPTY);
                    fileCallback = null;
                }
            }
        }

        //endregion
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Hands UpdateChecker the main handler and MSG_FindNewVersion; handleMessage turns that
     * message into UpdateActivity.
     */
    public void checkUpdate() {
        //region 重新请求获取版本信息，启动线程检查版本
        UpdateChecker.checkUpdate(this, main_activity_handler, MSG_FindNewVersion);
        //endregion
    }

    @Override
    protected void onDestroy() {
        // the download manager only exists once initApp() has run
        if (downloadTaskManager != null) {
            // Downloads are paused before super.onDestroy, so they stop together with the
            // activity.
            downloadTaskManager.pauseAll();
        }
        super.onDestroy();
    }

    /**
     * Back goes through web history first. At the first page, handleBackPress applies the
     * press-twice rule. Returning true keeps the default back action from finishing the activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // webView is null until initApp has run, such as while PrepareActivity is still open;
            // then back goes straight to handleBackPress.
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                handleBackPress();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Press-twice-to-exit rule, also reached through df_closeWindow. Because lastBackPressTime
     * starts at 0, the first press always shows the toast.
     */
    private void handleBackPress() {
        long currentTime = System.currentTimeMillis();
        // Example: a press at 10000 ms shows the toast and records 10000. A press at 11500 (1500
        // apart) finishes the activity. A press at 12500 instead (2500 apart) shows the toast
        // again and records the new time.
        if (currentTime - lastBackPressTime > 2000) {
            // The toast is created with null text and filled in by setText before it is shown.
            Toast toast = Toast.makeText(this, null, Toast.LENGTH_SHORT);
            toast.setText("再按一次后退键退出程序");
            toast.show();
            lastBackPressTime = currentTime;
        } else {
            finish();
        }
    }

    /**
     * Re-applies systemUiFlags whenever the window regains focus, for example after a dialog or
     * another activity, so the immersive layout comes back.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Only on gaining focus; losing focus leaves the flags as they are.
            getWindow().getDecorView().setSystemUiVisibility(systemUiFlags);
        }

    }

    /**
     * Pre-verification started from initApp when SecVerify reports support: 5 s timeout, debug
     * logging and cached results. Its outcome is not sent to the page; the login itself starts
     * from df_loginQuickVerify through mobtech_verify.
     */
    public void mobtech_preVerify(final Context context) {
        // Timeout in milliseconds, 5 * 1000 = 5000.
        SecVerify.setTimeOut(5 * 1000);
        SecVerify.setDebugMode(true);
        SecVerify.setUseCache(true);

        SecVerify.preVerify(new OperationCallback<Void>() {
            @Override
            public void onComplete(Void v) {

            }

            @Override
            public void onFailure(VerifyException e) {
                Throwable t = e.getCause();
                if (t != null) {
                    String msg = t.getMessage();
                }
            }
        });
    }

    /**
     * Static start time set just before SecVerify.verify; the page-opened callback logs the
     * difference as the time taken to open the authorization page.
     */
    private static long verifyStartTime;

    /**
     * Registers page event callbacks that only log, then starts verification. Results go to
     * quickVerifyResponder: -3 other login method, -2 cancelled, 0 success with tokens, -4 when
     * building the result fails, -1 on SDK failure.
     */
    public void mobtech_verify(final Context context) {
        // These callbacks only log page events with timestamps and send nothing to the page.
        SecVerify.OtherOAuthPageCallBack(new OAuthPageEventCallback() {
            @Override
            public void initCallback(OAuthPageEventResultCallback callback) {
                callback.pageOpenCallback(new PageOpenedCallback() {
                    @Override
                    public void handle() {
                        Log.i(TAG, System.currentTimeMillis() + " pageOpened");
                        // Elapsed milliseconds from the start recorded just before
                        // SecVerify.verify until the page opened.
                        Log.e(TAG, System.currentTimeMillis() - verifyStartTime + "ms is the time pageOpen take ");
                    }
                });
                callback.loginBtnClickedCallback(new LoginBtnClickedCallback() {
                    @Override
                    public void handle() {
                        Log.i(TAG, System.currentTimeMillis() + " loginBtnClicked");
                    }
                });
                callback.agreementPageClosedCallback(new AgreementPageClosedCallback() {
                    @Override
                    public void handle() {
                        Log.i(TAG, System.currentTimeMillis() + " agreementPageClosed");
                    }
                });
                callback.agreementPageOpenedCallback(new AgreementClickedCallback() {
                    @Override
                    public void handle() {
                        Log.i(TAG, System.currentTimeMillis() + " agreementPageOpened");
                    }
                });
                callback.cusAgreement1ClickedCallback(new CusAgreement1ClickedCallback() {
                    @Override
                    public void handle() {
                        Log.i(TAG, System.currentTimeMillis() + " cusAgreement1ClickedCallback");
                    }
                });
                callback.cusAgreement2ClickedCallback(new CusAgreement2ClickedCallback() {
                    @Override
                    public void handle() {
                        Log.i(TAG, System.currentTimeMillis() + " cusAgreement2ClickedCallback");
                    }
                });
                callback.checkboxStatusChangedCallback(new CheckboxStatusChangedCallback() {
                    @Override
                    public void handle(boolean currentStatus) {
                        Log.i(TAG, System.currentTimeMillis() + " current status is " + currentStatus);
                    }
                });
                callback.pageCloseCallback(new PageClosedCallback() {
                    @Override
                    public void handle() {
                        // On close, logs the positions reported by UiLocationHelper; a null map
                        // ends the callback early.
                        Log.i(TAG, System.currentTimeMillis() + " pageClosed");
                        //打印布局位置
                        HashMap<String, List<Integer>> locationMap = UiLocationHelper.getInstance().getViewLocations();
                        if (locationMap == null) {
                            return;
                        }
                        for (String id : locationMap.keySet()) {
                            List<Integer> location = locationMap.get(id);
                            if (location != null && location.size() > 0) {
                                for (Integer xywh : location) {
                                    Log.i(TAG, xywh + " xywh");
                                }
                            }
                        }
                    }
                });
            }
        });

        //记录拉起授权页面开始时间
        verifyStartTime = System.currentTimeMillis();
        // All outcomes answer through quickVerifyResponder, which handler_login_quickVerify sets.
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
                // The authorization page is closed here, and the page gets -3 so it can offer
                // other login methods.
                SecVerify.finishOAuthPage();
                Toast.makeText(context, "其他方式登录", Toast.LENGTH_SHORT).show();
                callbackJsBridge(-3, "其他方式登录", null, quickVerifyResponder);
            }

            @Override
            public void onUserCanceled() {
                // The reply is -2 and a toast is shown.
                Toast.makeText(context, "用户取消登录", Toast.LENGTH_SHORT).show();
                callbackJsBridge(-2, "用户取消登录", null, quickVerifyResponder);
            }

            @Override
            public void onComplete(VerifyResult data) {
                // The authorization page is closed first; a null result then sends no reply.
                SecVerify.finishOAuthPage();
                if (data != null) {
                    Log.d(TAG, "verify complete, operator: " + data.getOperator());
                    JSONObject result=new JSONObject();
                    try {
                        result.put("opToken",data.getOpToken());
                        result.put("operator",data.getOperator());
                        // The operator is sent twice, under "operator" and under "phoneOperator".
                        result.put("phoneOperator",data.getOperator());
                        result.put("token",data.getToken());
                        // Adds the app signature MD5 reported by DeviceHelper and
                        // AppConstants.appId next to the tokens.
                        result.put("md5",DeviceHelper.getInstance(MobSDK.getContext()).getSignMD5());
                        result.put("appid",AppConstants.appId);
                        result.put("appKey","YOUR_MOB_APP_KEY");
                        callbackJsBridge(0, "", result, quickVerifyResponder);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackJsBridge(-4, e.getMessage(), null, quickVerifyResponder);
                    }
                }
            }

            @Override
            public void onFailure(VerifyException e) {
                // Closes the page and builds a message from the code, the exception message and,
                // when not empty, the cause's message. It shows that message as a toast and
                // returns it as msg with status -1.
                SecVerify.finishOAuthPage();
                Log.e(TAG, "verify failed", e);
                int code = e.getCode();
                String msg = e.getMessage();
                Throwable cause = e.getCause();
                String error = null;
                if (cause != null) {
                    error = cause.getMessage();
                }
                // Example: code 6119 with message "timeout" and no cause gives "错误码: 6119\n错误信息:
                // timeout".
                String format = "错误码: " + code + "\n错误信息: " + msg;
                if (!TextUtils.isEmpty(error)) {
                    format += "\n详细信息: " + error;
                }
                Toast.makeText(context, format, Toast.LENGTH_SHORT).show();
                callbackJsBridge(-1, format, null,quickVerifyResponder);
            }
        });
    }


    // Invoker

    class JsBridgeInvoker implements BridgeHandler {

        /**
         * Expects {"method":"...","data":{...}}. A missing or mistyped "method" or "data" throws
         * JSONException, which answers -1 with the parser message. Known methods pass the inner
         * data object to their handler.
         */
        @Override
        public void handle(String data, BridgeCallback responder) {
            try {
                // data is the raw string from the page; text that is not JSON takes the same -1
                // path.
                JSONObject jsonData = new JSONObject(data);
                String method = jsonData.getString("method");
                JSONObject method_data = jsonData.getJSONObject("data");
                Log.v("invoke", "method data =" + data);
                // Method names must match exactly; for example "df_getappversion" falls to the
                // default reply.
                switch (method) {
                    case "df_openPage":
                        handler_openPage(method_data, responder);
                        break;
                    case "df_setWindowStyle":
                        handler_setWindowStyle(method_data, responder);
                        break;
                    case "df_getWindowStyle":
                        handler_getWindowStyle(method_data, responder);
                        break;
                    case "df_share":
                        handler_share(method_data, responder);
                        break;
                    case "df_getAppVersion":
                        handler_getAppVersion(method_data, responder);
                        break;
                    case "df_downTask":
                        handler_downTask(method_data, responder);
                        break;
                    case "df_closeWindow":
                        handler_closeWindow(method_data, responder);
                        break;
                    case "df_report":
                        handler_report(method_data, responder);
                        break;
                    case "df_getLoginParams":
                        handler_getLoginParams(method_data, responder);
                        break;
                    case "df_login":
                        handler_login(method_data, responder);
                        break;
                    case "df_loginQuickVerify":
                        handler_login_quickVerify(method_data, responder);
                        break;
                    case "df_loginQQ":
                        handler_login_qq(method_data, responder);
                        break;
                    case "df_loginWechat":
                        handler_login_wechat(method_data, responder);
                        break;
                    // Unknown methods get status -2 sent straight to the responder, not through
                    // callbackJsBridge, so this reply runs on the calling thread.
                    default: {
                        JSONObject resp = new JSONObject();
                        resp.put("status", -2);
                        resp.put("msg", "不受支持的api");
                        responder.onCallback(resp.toString());
                    }
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callbackJsBridge(-1, e.getMessage(), null, responder);
            }
        }
    }

    /**
     * Replies with data {"supportMode":{"quickVerify":bool,"wechat":false,"qq":bool}}. quickVerify
     * is checked live each call, wechat is always false, and qq is true only when qqSecretId is
     * non-empty.
     */
    public void handler_getLoginParams(JSONObject data, BridgeCallback responder) {
        JSONObject resp = new JSONObject();

        JSONObject supportMode = new JSONObject();
        try {
            supportMode.put("quickVerify", SecVerify.isVerifySupport());
            supportMode.put("wechat", false);
            // An empty id counts the same as a missing one, matching the check in
            // handler_login_qq.
            if (qqSecretId != null && !qqSecretId.equals("")) {
                supportMode.put("qq", true);
            } else {
                supportMode.put("qq", false);
            }
            resp.put("supportMode", supportMode);
            callbackJsBridge(0, "", resp, responder);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackJsBridge(-1, e.getMessage(), null, responder);
        }

    }

    /**
     * Responder of the latest df_loginQuickVerify call; a new call replaces it, so only the newest
     * caller gets the result.
     */
    BridgeCallback quickVerifyResponder = null;

    /**
     * Plain login is not offered; the reply is always -1.
     */
    public void handler_login(JSONObject data, BridgeCallback responder) {
        callbackJsBridge(-1, "暂不支持此接口", null, responder);
    }

    /**
     * Sets the authorization page layout: close icon hidden, "其他方式登录" switch link 80 from the
     * bottom, slogan offset 180, agreement box checked by default. It then starts verification and
     * keeps the responder for its callbacks.
     */
    public void handler_login_quickVerify(JSONObject data, BridgeCallback responder) {
        SecVerify.setUiSettings(new UiSettings.Builder()
                .setNavCloseImgHidden(true)
                .setSwitchAccOffsetX(0)
                .setSwitchAccOffsetBottomY(80)
                .setSloganOffsetY(180)
                .setCheckboxDefaultState(true)
                .setSwitchAccText("其他方式登录")
                .build());
        // verify runs asynchronously, and its callbacks read quickVerifyResponder only when they
        // fire.
        mobtech_verify(this);
        this.quickVerifyResponder = responder;
    }

    /**
     * Responder of the latest df_loginQQ call, answered from qqLoginListener and fetchUnionId.
     */
    BridgeCallback qqLoginResponder = null;

    /**
     * Answers -5 when no QQ id is configured. With a valid session it reuses the cached qqUserInfo
     * and only fetches the union id again; otherwise it runs the full SDK login, whose result
     * comes back through onActivityResult.
     */
    public void handler_login_qq(JSONObject data, BridgeCallback responder) {
        // This check also keeps qqAuth from being used when onCreate never created it, since
        // qqAuth is built only when qqSecretId is non-null.
        if (qqSecretId == null || qqSecretId.equals("")) {
            callbackJsBridge(-5, "不支持QQ登录", null, responder);
            return;
        }
        // A full login goes through qqLoginListener.handleComplete, which fills the session and
        // qqUserInfo and then calls fetchUnionId.
        if (!qqAuth.isSessionValid()) {
            qqAuth.login(this, "all", qqLoginListener);
            qqLoginResponder = responder;
        } else {
            // The responder is stored before fetchUnionId, because that method answers through
            // qqLoginResponder.
            qqLoginResponder = responder;
            fetchUnionId(qqUserInfo);
        }
    }

    /**
     * WeChat login is not offered (getLoginParams reports wechat false); the reply is always -1.
     */
    public void handler_login_wechat(JSONObject data, BridgeCallback responder) {
        callbackJsBridge(-1, "暂不支持此接口", null, responder);
    }

    /**
     * Reports a page event on a background thread and sends no reply. "login", "startpay" and
     * "create" get special handling, and every other event is forwarded unchanged. Any exception
     * is printed and swallowed.
     */
    public void handler_report(JSONObject data, BridgeCallback responder) {
        // data is the parsed JSONObject from JsBridgeInvoker. It is changed on this thread before
        // being reported.
        new Thread() {
            public void run() {
                try {
                    // A missing "event" gives "" from optString, which goes to the default branch.
                    String event = data.optString("event");
                    switch (event) {
                        // On login: the uid goes into AppConstants.uid and AccountSdk.loginWith,
                        // app properties are reported, and the event is reported with "username"
                        // copied from "account" ("" when absent).
                        case "login": {
                            String uid = data.optString("uid");
                            AppConstants.uid = uid;
                            String at = data.optString("account_type");
                            // account_type and uid come straight from the page; missing fields
                            // arrive as "".
                            AccountSdk.loginWith(at, uid);
                            // 报告应用属性
                            ReportClient.reportAppProps(null);
                            // Adds "username" beside the existing fields; "account" stays in the
                            // payload.
                            data.put("username", data.optString("account", ""));
                            ReportClient.reportEvent(data);
                            break;
                        }
                        // startpay goes only to AccountSdk, as a string map with itemnum fixed at
                        // "1", and is not sent to ReportClient. The page key "orderId" becomes
                        // "orderid".
                        case "startpay": {
                            String step = data.optString("step");
                            String type = data.optString("type");
                            String paysum = data.optString("paysum");
                            String orderId = data.optString("orderId");
                            String itemid = data.optString("itemid");
                            HashMap<String, String> event_data = new HashMap<String, String>();
                            event_data.put("step", String.valueOf(step));
                            event_data.put("type", type);
                            event_data.put("paysum", paysum);
                            event_data.put("orderid", orderId);
                            event_data.put("itemid", itemid);
                            event_data.put("itemnum", "1");
                            // Every value is a string, because optString turns numbers such as a
                            // paysum of 6 into "6".
                            AccountSdk.trackEventWithParams("startpay", event_data);
                            break;
                        }
                        // On role creation, AccountSdk gets role id, name and server. The event is
                        // then reported with added "server", "role" and "role_name" keys, while
                        // the original keys stay in the payload.
                        case "create": {
                            String roleid = data.optString("roleId"); // 角色id
                            String rolename = data.optString("rolename"); // 角色名
                            String serverid = data.optString("serverid");

                            AccountSdk.trackEvent(roleid, rolename, serverid);
                            // Copies under new key names; for example
                            // {"roleId":"r1","serverid":"s2"} gains "role":"r1" and "server":"s2".
                            data.put("server", serverid);
                            data.put("role", roleid);
                            data.put("role_name", rolename);
                            ReportClient.reportEvent(data);
                            break;
                        }
                        // Any other event is reported exactly as the page sent it.
                        default:
                            ReportClient.reportEvent(data);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Same as pressing back at the first page: the first call shows the exit toast, and a second
     * within 2 seconds finishes the activity.
     */
    public void handler_closeWindow(JSONObject data, BridgeCallback responder) {
        handleBackPress();
    }

    // 组件下载、安装、运行接口
    public void handler_downTask(JSONObject data, BridgeCallback responder) {
        // Sorts by "op": add, del, start, pause, install, open, getProgress. A missing op ("" from
        // optString) or an unlisted one matches no case and sends nothing back.
        String op = data.optString("op");
        switch (op) {
            // Starts a download from bundle_id, name, download_url, version and size, and replies
            // {"task_id":...}. Any exception from the manager answers -1 with its message.
            case "add": {
                String bundleId = data.optString("bundle_id");
                String downloadUrl = data.optString("download_url");
                String version = data.optString("version");
                String name = data.optString("name");
                String size = data.optString("size");
                JSONObject respData = new JSONObject();
                try {
                    // Missing fields are passed to the manager as "".
                    String taskId = downloadTaskManager.startDownload(bundleId, name, downloadUrl, version, size);
                    respData.put("task_id", taskId);
                    callbackJsBridge(0, "", respData, responder);
                } catch (Exception e) {
                    e.printStackTrace();
                    callbackJsBridge(-1, e.getMessage(), null, responder);
                }
            }
            break;
            case "del": {
                String taskId = data.optString("task_id");
                // Each task op needs a non-empty task_id; optString turns a missing one into "",
                // which is rejected with -1 before the manager is called.
                if (taskId.equals("")) {
                    callbackJsBridge(-1, "taskId不能为空", null, responder);
                    return;
                }
                downloadTaskManager.removeTask(taskId);
                callbackJsBridge(0, "", null, responder);
            }
            break;
            case "start": {
                String taskId = data.optString("task_id");
                if (taskId.equals("")) {
                    callbackJsBridge(-1, "taskId不能为空", null, responder);
                    return;
                }
                downloadTaskManager.resumeTask(taskId);
                callbackJsBridge(0, "", null, responder);
            }
            break;
            case "pause": {
                String taskId = data.optString("task_id");
                if (taskId.equals("")) {
                    callbackJsBridge(-1, "taskId不能为空", null, responder);
                    return;
                }
                downloadTaskManager.pauseTask(taskId);
                callbackJsBridge(0, "", null, responder);
            }
            break;
            case "install": {
                String taskId = data.optString("task_id");
                if (taskId.equals("")) {
                    callbackJsBridge(-1, "taskId不能为空", null, responder);
                    return;
                }
                downloadTaskManager.installApk(taskId);
                callbackJsBridge(0, "", null, responder);
            }
            break;
            case "open": {
                String taskId = data.optString("task_id");
                if (taskId.equals("")) {
                    callbackJsBridge(-1, "taskId不能为空", null, responder);
                    return;
                }
                downloadTaskManager.launchApp(taskId);
                callbackJsBridge(0, "", null, responder);
            }
            break;
            // Progress queries skip the task_id check; handler_getInstallProgress uses bundle_id
            // or lists all tasks.
            case "getProgress":
                handler_getInstallProgress(data, responder);
                break;
            default:
                break;
        }

    }

    /**
     * Replies {"versionCode":int,"versionName":string} for this app. A failure while building the
     * JSON still sends status 0 with whatever fields were added.
     */
    public void handler_getAppVersion(JSONObject data, BridgeCallback responder) {
        int versionCode = new AppInfoUtils(this).getVersionCode();
        String versionName = new AppInfoUtils(this).getVersionName();
        JSONObject respData = new JSONObject();
        try {
            respData.put("versionCode", versionCode);
            respData.put("versionName", versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callbackJsBridge(0, "", respData, responder);
    }


    /**
     * Lists download tasks with their install state, on a background thread because
     * getInstalledPackages scans every package. With a "bundle_id" key it reports one task,
     * otherwise all tasks; the reply {"app_list":[...]} is sent from the UI thread.
     */
    public void handler_getInstallProgress(JSONObject data, BridgeCallback responder) {
        // Each task whose bundle id matches an installed package is marked STATUS_INSTALLED and
        // given that package's version code.
        Runnable getAllTasks = () -> {
            List<DownloadTaskBean> dataList = downloadTaskManager.getAllTasks();

            // Flags 0 returns basic package info, enough for the package name and version code.
            List<PackageInfo> installedPackageInfos = getPackageManager().getInstalledPackages(0);


            for (DownloadTaskBean task : dataList) {
                String bundleId = task.getBundle_id();
                for (int i = 0; i < installedPackageInfos.size(); i++) {
                    PackageInfo p = installedPackageInfos.get(i);
                    // Linear scan that stops at the first match, so each task costs at most one
                    // pass over the installed list.
                    if (p.packageName.equals(bundleId)) {
                        task.setStatus(DownloadHelper.STATUS_INSTALLED);
                        // getLongVersionCode exists from API 28 (P); older devices use the int
                        // versionCode field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            task.setInstalledVersionCode(p.getLongVersionCode());
                        } else {
                            task.setInstalledVersionCode(p.versionCode);

                        }
                        break;
                    }
                }

            }

            // Gson serializes the beans, and the string is parsed back into a JSONArray so it can
            // sit inside the org.json reply.
            String dataListStr = new Gson().toJson(dataList);

            Log.d("downloadTask", new GsonBuilder().setPrettyPrinting().create().toJson(dataList));
            // The reply is built on the UI thread; a JSON parse failure answers -1 with "error".
            runOnUiThread(() -> {
                try {

                    JSONObject respData = new JSONObject();
                    // An empty task list gives an empty app_list, which is still status 0.
                    JSONArray appList = new JSONArray(dataListStr);
                    respData.put("app_list", appList);
                    callbackJsBridge(0, "", respData, responder);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackJsBridge(-1, "error", null, responder);
                }

            });
        };
        // Looks up one bundle id, which may be "" when the key holds a null. An installed package
        // with no task still appears, as a fresh bean with only status and installed version set.
        Runnable getOneTask = () -> {
            // optString with default "" avoids a null bundle id in the equals checks below.
            String bundleId = data.optString("bundle_id", "");
            DownloadTaskBean dataTask = downloadTaskManager.getTaskByBundleId(bundleId);


            PackageManager pm = getPackageManager();
            List<PackageInfo> installedPackageInfos = pm.getInstalledPackages(0);
            for (int i = 0; i < installedPackageInfos.size(); i++) {
                PackageInfo p = installedPackageInfos.get(i);
                if (p.packageName.equals(bundleId)) {
                    // A new bean is made only when the package is installed, so an unknown bundle
                    // id that is not installed produces an empty list.
                    if (dataTask == null) {
                        // 如果查无此bundle_id的数据，则补加上
                        dataTask = new DownloadTaskBean();
                    }
                    dataTask.setStatus(DownloadHelper.STATUS_INSTALLED);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        dataTask.setInstalledVersionCode(p.getLongVersionCode());
                    } else {
                        dataTask.setInstalledVersionCode(p.versionCode);
                    }

                    break;
                }
            }
            List<DownloadTaskBean> dataList = new ArrayList<>();
            // The list holds at most one entry, so the page reads app_list[0] or sees an empty
            // array.
            if (dataTask != null) {
                dataList.add(dataTask);
            }
            String dataListStr = new Gson().toJson(dataList);

            Log.d("getInstallInfo", new GsonBuilder().setPrettyPrinting().create().toJson(dataList));
            runOnUiThread(() -> {
                try {

                    JSONObject respData = new JSONObject();
                    JSONArray appList = new JSONArray(dataListStr);
                    respData.put("app_list", appList);
                    callbackJsBridge(0, "", respData, responder);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callbackJsBridge(-1, "error", null, responder);
                }

            });
        };
        // Only the presence of the key matters; for example {"bundle_id":""} still takes the
        // single-task path.
        if (data != null && data.has("bundle_id")) {
            new Thread(getOneTask).start();
        } else {
            new Thread(getAllTasks).start();
        }
    }

    /**
     * Opens ShareActivity with the page's icon, title, description, url and tp mapped to shareImg,
     * shareTitle, shareDescription, shareUrl and shareTp. Missing keys become "". No reply is
     * sent.
     */
    public void handler_share(JSONObject data, BridgeCallback responder) {
        Intent intent = new Intent(this, ShareActivity.class);
        Bundle bundle = new Bundle();
        // Key names differ between page and extras; "icon" becomes "shareImg".
        bundle.putString("shareImg", data.optString("icon"));
        bundle.putString("shareTitle", data.optString("title"));
        bundle.putString("shareDescription", data.optString("description"));
        bundle.putString("shareUrl", data.optString("url"));
        bundle.putString("shareTp", data.optString("tp"));
        intent.putExtras(bundle);
        startActivity(intent);
        // Custom enter and exit animations for the share screen replace the default transition.
        overridePendingTransition(R.anim.share_in, R.anim.share_out);
    }

    /**
     * Overwrites only the keys present, then reapplies every style. For example
     * {"window_style":30} keeps the current bar styles and colours. A non-numeric window_style
     * gives 0 through optInt, which matches no case, so the layout flags are cleared. No reply is
     * sent.
     */
    public void handler_setWindowStyle(JSONObject data, BridgeCallback responder) {
        // The value is not range-checked; it is stored and later reported by df_getWindowStyle as
        // given.
        if (data.has("window_style")) windowStyle = data.optInt("window_style");
        if (data.has("status_bar_style")) statusBarStyle = data.optString("status_bar_style");
        if (data.has("navigation_bar_style"))
            navigationBarStyle = data.optString("navigation_bar_style");
        if (data.has("status_bar_color")) statusBarColor = data.optString("status_bar_color");
        if (data.has("navigation_bar_color"))
            navigationBarColor = data.optString("navigation_bar_color");
        // statusBarHeight and the page URL are not recomputed, so only the system bars change.
        applyWindowStyle();
    }

    /**
     * Returns the five current style fields as stored, including values set earlier through
     * df_setWindowStyle.
     */
    public void handler_getWindowStyle(JSONObject data, BridgeCallback responder) {
        JSONObject resp = new JSONObject();
        try {
            resp.put("window_style", windowStyle);
            resp.put("status_bar_style", statusBarStyle);
            resp.put("navigation_bar_style", navigationBarStyle);
            // Colours may be null when never configured; put then leaves the key out of the reply.
            resp.put("status_bar_color", statusBarColor);
            resp.put("navigation_bar_color", navigationBarColor);
            callbackJsBridge(0, "", resp, responder);
        } catch (JSONException e) {
            e.printStackTrace();
            callbackJsBridge(-1, e.getMessage(), null, responder);
        }
    }


    /**
     * Opens DfPayActivity with the page's "url" ("" when absent) and replies 0 right after
     * starting it, without waiting for that page to close.
     */
    public void handler_openPage(JSONObject data, BridgeCallback responder) {
        Intent intent = new Intent(this, DfPayActivity.class);
        intent.putExtra("url", data.optString("url"));
        startActivity(intent);
        // The reply only confirms the launch; nothing from the opened page is returned.
        callbackJsBridge(0, "", null, responder);
    }

    /**
     * Reads launch extras. A df_jump_url is loaded in the WebView only when isAppPageUrl accepts
     * it; intents without that key, including ones with no extras, go to ExtrasHandler.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) return;
        Bundle bundle = intent.getExtras();
        // A jump URL that fails isAppPageUrl is dropped, and in that case the extras are not
        // passed to ExtrasHandler either.
        if (bundle != null && bundle.containsKey("df_jump_url")) {
            final String jumpUrl = bundle.getString("df_jump_url");
            Log.v("df_jump_url", jumpUrl);
            // Only http or https links on the home host get loaded; anything else returns here.
            if (!isAppPageUrl(jumpUrl)) {
                return;
            }
            // The load is posted to the main looper 100 ms later rather than run immediately, and
            // it replaces the current page.
            main_activity_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(jumpUrl);
                }
            }, 100);
        } else {
            // bundle can be null here when the intent has no extras.
            ExtrasHandler extrasHandler = new ExtrasHandler();
            extrasHandler.handle(this, bundle);
        }
    }

    /**
     * Accepts a URL only when its scheme is http or https and its host equals the home URL's host,
     * ignoring case. A subdomain, another host, a custom scheme or a null input is refused.
     */
    private boolean isAppPageUrl(String url) {
        // Without a home URL there is nothing to compare against, so every jump URL is refused.
        if (url == null || AppConfigLoader.homeUrl == null) return false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        // The scheme comparison ignores case, so "HTTPS" passes; a URL without a scheme has a null
        // scheme and is refused.
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) return false;
        String homeHost = Uri.parse(AppConfigLoader.homeUrl).getHost();
        // Ports and paths are not compared, so any page on the home host passes; a home URL
        // without a host refuses everything.
        return homeHost != null && homeHost.equalsIgnoreCase(uri.getHost());
    }


}
