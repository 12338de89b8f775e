package com.norvonor.gpa;

import com.norvonor.gpa.bean.PackageConfigBean;

/**
 * Process-wide values: the loaded config, and what initApp and the bridge learn about the app,
 * the device and the user.
 */
public class AppConstants {
    public static PackageConfigBean config;
    public static String appName;
    public static String packageName;
    public static String versionName;
    public static String signature;
    public static String channel;
    public static String subChannel;
    public static String appId;
    public static String deviceId;
    public static String uid;
}
