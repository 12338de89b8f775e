package com.mob;

import android.content.Context;

/**
 * Stand-in for the MobTech one-click login SDK, which no registry here serves: a plain replacement
 * with only the members this app calls, so that the app's code runs. Not the real SDK.
 */
public class MobSDK {
    private static Context context;

    /**
     * Set up where the app starts, as the real SDK is.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
