package com.norvonor.gpa.extras;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

/**
 * Gets every launch whose extras hold no df_jump_url. No other extra has a job in this app, so
 * each one is logged and nothing else is done.
 */
public class ExtrasHandler {
    public void handle(Activity activity, Bundle extras) {
        if (extras == null) {
            return;
        }
        for (String key : extras.keySet()) {
            Log.d("ExtrasHandler", "launch extra not handled: " + key);
        }
    }
}
