package com.mob.tools.utils;

import android.content.Context;

import com.norvonor.utils.device.AppInfoUtils;

/**
 * Stand-in for the MobTech one-click login SDK, which no registry here serves: a plain replacement
 * with only the members this app calls, so that the app's code runs. Not the real SDK.
 */
public class DeviceHelper {
    private final Context context;

    private DeviceHelper(Context context) {
        this.context = context;
    }

    public static DeviceHelper getInstance(Context context) {
        return new DeviceHelper(context);
    }

    /**
     * MD5 of the app's signing certificate (the app's own AppInfoUtils computes it).
     */
    public String getSignMD5() {
        return new AppInfoUtils(context).getSignature();
    }
}
