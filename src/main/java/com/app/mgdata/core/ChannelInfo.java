/*
 * Resolves the SDK's channel identifiers, each first from a META-INF tag in the APK via
 * ApkTagReader and, when that is empty, from the app's manifest meta-data. Each method swallows
 * exceptions and returns an empty string or whatever it had gathered, so callers never see a
 * failure. getChannelName and getSubChannel read the same tag field and differ only in their
 * meta-data key.
 */
package com.app.mgdata.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class ChannelInfo {
    public static String getChannel(Context context) {
        String str = "";
        try {
            String tagField1 = ApkTagReader.getTagField1(context, "mgchannel");
            if (TextUtils.isEmpty(tagField1)) {
                // Without GET_META_DATA, metaData is null.
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    // Concatenating onto the empty string turns the int into text; an absent
                    // df_app_id reads as 0, giving "0".
                    str = str + applicationInfo.metaData.getInt("df_app_id");
                }
                return str;
            }
            return tagField1;
        } catch (Exception unused) {
            // Errors from the package manager or the APK scan give an empty id.
            return str;
        }
    }

    public static String getQdChannel(Context context) {
        String str = "";
        try {
            String tagField2 = ApkTagReader.getTagField2(context, "mgchannel");
            if (TextUtils.isEmpty(tagField2)) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    // An absent qd_code reads as 0, which the check below turns into p1.
                    str = String.valueOf(applicationInfo.metaData.getInt("qd_code"));
                }
            } else {
                str = tagField2;
            }
        } catch (Exception unused) {
        }
        // This also catches a tag whose second field is literally 0.
        if (TextUtils.equals(str, "0")) {
            return "p1";
        }
        return str;
    }

    /**
     * Reads manifest meta-data only, with no APK tag lookup; an absent dana_key gives empty.
     */
    public static String getDanaKey(Context context) {
        String str = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                str = String.valueOf(applicationInfo.metaData.getString("dana_key", ""));
            }
        } catch (Exception unused) {
        }
        return str;
    }

    public static String getChannelName(Context context) {
        String str = "";
        try {
            String tagField3 = ApkTagReader.getTagField3(context, "mgchannel");
            if (TextUtils.isEmpty(tagField3)) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    // Returns here whenever meta-data exists, giving empty if CHANNEL is absent.
                    return String.valueOf(applicationInfo.metaData.getString("CHANNEL", ""));
                }
                return str;
            }
            return tagField3;
        } catch (Exception unused) {
            return str;
        }
    }

    public static String getSubChannel(Context context) {
        String str = "";
        try {
            // Same tag field as getChannelName, so a tagged APK gets identical channel and
            // sub-channel values.
            String tagField3 = ApkTagReader.getTagField3(context, "mgchannel");
            if (TextUtils.isEmpty(tagField3)) {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    return String.valueOf(applicationInfo.metaData.getString("SUBCHANNEL", ""));
                }
                return str;
            }
            return tagField3;
        } catch (Exception unused) {
            return str;
        }
    }
}
