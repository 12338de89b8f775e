package com.norvonor.gpa;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.norvonor.utils.device.AppInfoUtils;

import org.json.JSONObject;

/**
 * Asks the backend for the newest version of this app, off the main thread.
 */
public class UpdateChecker {
    /**
     * Sends what to the handler, with the backend's answer as a JSONObject, when it names a newer
     * version code than the installed one.
     */
    public static void checkUpdate(Context context, Handler handler, int what) {
        final int versionCode = new AppInfoUtils(context).getVersionCode();
        new Thread(() -> {
            try {
                JSONObject answer = new JSONObject(ReportClient.request("/version?app_id=" + Uri.encode(AppConstants.appId)
                        + "&channel=" + Uri.encode(AppConstants.channel) + "&version_code=" + versionCode, null));
                if (answer.optInt("version_code") > versionCode) {
                    handler.obtainMessage(what, answer).sendToTarget();
                }
            } catch (Exception e) {
                Log.w("UpdateChecker", "update check failed", e);
            }
        }).start();
    }
}
