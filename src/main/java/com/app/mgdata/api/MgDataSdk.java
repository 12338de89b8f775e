/*
 * Public entry point of an analytics and crash-reporting SDK. init resolves channel identifiers
 * from the APK, and initSdk stores them in DataConfig, then reports an activation event, hooks
 * foreground and background callbacks, starts a repeating heartbeat and installs the crash
 * handler. Each report method builds a string map and passes it to sendEvent or sendEventChecked.
 * Those post through EventUploader only once AppConfig.context is set, and before that they just
 * log an error in debug mode. DataConfig.lastUpdateTime is shared by the lifecycle callbacks to
 * measure the time between transitions.
 */
package com.app.mgdata.api;

import android.app.Application;
import android.content.Context;

import com.app.mgdata.config.AppConfig;
import com.app.mgdata.core.ChannelInfo;
import com.app.mgdata.core.CrashHandler;
import com.app.mgdata.core.CrashUploadThread;
import com.app.mgdata.core.DataConfig;
import com.app.mgdata.core.ForegroundMonitor;
import com.app.mgdata.core.HeartbeatTimer;
import com.app.mgdata.core.SdkLog;
import com.app.mgdata.upload.EventUploader;

import java.util.HashMap;
import java.util.Map;

public class MgDataSdk {

    /**
     * Order matters here: AppConfig.context must be set before reportActivation, since sendEvent
     * drops events while it is null. A null app returns without touching any state.
     */
    private static void initSdk(Application app, String appId, String sourceId, String key) {
        if (app == null) {
            return;
        }
        AppConfig.context = app.getApplicationContext();
        AppConfig.key = key;
        DataConfig.setAppId(appId);
        DataConfig.setSourceId(sourceId);
        // Channel and alias both come from the same APK tag field when it exists, so they can be
        // equal; otherwise they come from the CHANNEL and SUBCHANNEL meta-data.
        DataConfig.setChannel(ChannelInfo.getChannelName(AppConfig.context));
        DataConfig.setChannelAlias(ChannelInfo.getSubChannel(AppConfig.context));
        reportActivation();
        registerLifecycle(app);
        HeartbeatTimer heartbeatTimer = new HeartbeatTimer();
        // Removing any pending heartbeat message first stops repeated init calls from running two
        // heartbeat chains at once, because each chain reschedules itself after firing.
        HeartbeatTimer.cancelHeartbeat();
        heartbeatTimer.scheduleHeartbeat();
        CrashHandler crashHandler = CrashHandler.getInstance();
        Context context = app.getApplicationContext();
        // The previous default handler is kept so CrashHandler can pass each crash on to it after
        // writing its log; a second init keeps the one that the first found.
        if (Thread.getDefaultUncaughtExceptionHandler() != crashHandler) {
            crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        crashHandler.context = context.getApplicationContext();
        // Runs on its own thread, so reading the crash log kept from an earlier run does not block
        // init.
        new CrashUploadThread().start();
    }

    /**
     * appId comes from the first tag field or df_app_id, and sourceId from the second tag field or
     * qd_code; the key is always passed as empty.
     */
    public static void init(Application application, String platform) {
        if (application == null) {
            return;
        }
        String channel = ChannelInfo.getChannel(application.getApplicationContext());
        String qdChannel = ChannelInfo.getQdChannel(application.getApplicationContext());
        DataConfig.cachedPlatform = platform;
        initSdk(application, channel, qdChannel, "");
    }

    private static void reportActivation() {
        sendEvent("activation", new HashMap<>());
    }

    public static void reportError(String info) {
        HashMap<String, String> map = new HashMap<>();
        map.put("info", info);
        // Uses the signed upload path, unlike the other reports; CrashUploadThread calls it with
        // the stored crash log text.
        sendEventChecked("apperror", map);
    }

    private static void sendEventChecked(String evtIdsubevtId, Map<String, String> ext) {
        if (AppConfig.context != null) {
            EventUploader.postSignedEvent(evtIdsubevtId, ext);
        } else {
            SdkLog.logError("sdk未初始化");
        }
    }

    public static void reportCreate(String roleId, String roleName, String serverId) {
        // Role and server values go into DataConfig fields, not into the event map.
        DataConfig.cachedRoleId = roleId;
        DataConfig.cachedRoleName = roleName;
        DataConfig.cachedServerId = serverId;
        sendEvent("create", new HashMap<>());
    }

    public static void reportUpgrade() {
        sendEvent("dupgrade", new HashMap<>());
    }

    private static void reportEnterBackground(long pageStayTime) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pagestaytime", String.valueOf(pageStayTime));
        sendEvent("enterbackground", hashMap);
    }

    private static void reportEnterFront(long pageStayTime) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pagestaytime", String.valueOf(pageStayTime));
        sendEvent("enterfront", hashMap);
    }

    public static void sendEvent(String evtIdsubevtId, Map<String, String> ext) {
        if (AppConfig.context != null) {
            EventUploader.postEvent(evtIdsubevtId, ext);
        } else {
            SdkLog.logError("sdk未初始化");
        }
    }

    public static void reportHeartbeat() {
        HashMap<String, String> hashMap = new HashMap<>();
        // This is a fixed value that matches HeartbeatTimer's 60000 ms interval, not a measured
        // duration.
        hashMap.put("pagestaytime", "60000");
        sendEvent("heartbeat", hashMap);
    }

    public static void reportLogin(String userid, int type) {
        HashMap<String, String> hashMap = new HashMap<>();
        // userid is stored in DataConfig.cachedAppId; only the login type goes into the event map.
        DataConfig.cachedAppId = userid;
        hashMap.put("type", String.valueOf(type));
        sendEvent("login", hashMap);
    }

    public static void setDebugMode(boolean mode) {
        AppConfig.debugMode = mode;
    }

    private static void registerLifecycle(Application app) {
        ForegroundMonitor monitor = ForegroundMonitor.install(app);
        ForegroundMonitor.ForegroundListener listener = new ForegroundMonitor.ForegroundListener() {
            @Override
            public final void onForeground() {
                // Nothing is reported while lastUpdateTime is 0; the first call only sets it.
                if (DataConfig.lastUpdateTime != 0) {
                    // Example: a background transition at t=2000 followed by a foreground one at
                    // t=5000 reports pagestaytime 3000.
                    MgDataSdk.reportEnterFront(System.currentTimeMillis() - DataConfig.lastUpdateTime);
                }
                DataConfig.lastUpdateTime = System.currentTimeMillis();
            }

            @Override
            public final void onBackground() {
                // Stay time is measured from the last recorded transition.
                MgDataSdk.reportEnterBackground(System.currentTimeMillis() - DataConfig.lastUpdateTime);
                DataConfig.lastUpdateTime = System.currentTimeMillis();
            }
        };
        // Clearing first leaves exactly one listener after repeated init calls, so each transition
        // is reported once.
        monitor.listeners.clear();
        monitor.listeners.add(listener);
    }
}
