package com.norvonor.gpa;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What the app keeps between starts: the launch count.
 */
public class GpaConfig {
    private static final String PREFS = "gpa_config";
    public static int runCount = 0;

    /**
     * Returns false when nothing was saved yet.
     */
    public static boolean loadConfig(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains("runCount")) {
            return false;
        }
        runCount = prefs.getInt("runCount", 0);
        return true;
    }

    public static void saveConfig(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt("runCount", runCount).apply();
    }
}
