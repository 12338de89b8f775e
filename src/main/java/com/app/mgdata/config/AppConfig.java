package com.app.mgdata.config;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's settings and run state. The keys and salts below are placeholders that the endpoint's
 * replacement in stubs/ shares; the endpoint's address is the manifest meta-data mgdata_url.
 */
public final class AppConfig {
    public static Context context;
    public static String key = "";
    public static boolean debugMode = false;

    public static final String saltPrefix = "YOUR_MGDATA_SALT_PREFIX";
    public static final String saltSuffix = "YOUR_MGDATA_SALT_SUFFIX";
    public static final String saltMiddle = "YOUR_MGDATA_SALT_MIDDLE";
    public static final String appKey = "YOUR_MGDATA_APP_KEY";
    public static final String signedAppKey = "YOUR_MGDATA_SIGNED_APP_KEY";
    public static final String encryptKey = "YOUR_MGDATA_ENCRYPT_KEY";
    public static final String signKey = "YOUR_MGDATA_SIGN_KEY";
    public static final String topic = "mgdata_event";
    public static final String signedTopic = "mgdata_signed_event";
    public static final String appVersion = "4.0.0";

    public static boolean useGzip = true;
    public static boolean sending = false;
    public static final AtomicInteger retryCount = new AtomicInteger();

    /**
     * Reads string meta-data mgdata_url and returns "" when it is absent or the lookup fails.
     */
    public static String getUrl() {
        String str = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                str = applicationInfo.metaData.getString("mgdata_url", "");
            }
        } catch (Exception unused) {
        }
        return str;
    }
}
