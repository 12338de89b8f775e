/*
 * Logcat wrappers that write only while AppConfig.debugMode is on, which MgDataSdk.setDebugMode
 * sets; otherwise each call does nothing.
 */
package com.app.mgdata.core;

import android.util.Log;

import com.app.mgdata.config.AppConfig;

public final class SdkLog {
    public static void logError(String message) {
        if (AppConfig.debugMode) {
            Log.e("AcmeDataSdk", message);
        }
    }

    public static void logErrorWithTag(String tag, String message) {
        if (AppConfig.debugMode) {
            Log.e(tag, message);
        }
    }

    public static void logInfo(String message) {
        if (AppConfig.debugMode) {
            Log.i("AcmeDataSdk", message);
        }
    }
}
