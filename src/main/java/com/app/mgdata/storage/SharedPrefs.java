/*
 * Reads and writes string values in the private SharedPreferences file dana_app_shared, using the
 * context stored by SDK init. Before init, writes are silently dropped.
 */
package com.app.mgdata.storage;

import android.content.Context;

import com.app.mgdata.config.AppConfig;

public final class SharedPrefs {
    /**
     * Returns "" when there is no context or the key is absent.
     */
    public static String getString(String key) {
        Context context = AppConfig.context;
        if (context != null) {
            return context.getSharedPreferences("dana_app_shared", Context.MODE_PRIVATE).getString(key, "");
        }
        return "";
    }

    public static void putString(String key, String value) {
        Context context = AppConfig.context;
        if (context != null) {
            // apply saves asynchronously: a read right after sees the new value in memory, but the
            // disk write may still be pending.
            context.getSharedPreferences("dana_app_shared", Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }
}
