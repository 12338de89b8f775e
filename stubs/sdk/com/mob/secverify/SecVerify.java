package com.mob.secverify;

import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.datatype.UiSettings;
import com.mob.secverify.datatype.VerifyResult;

import java.util.UUID;

/**
 * Stand-in for the MobTech one-click login SDK, which no registry here serves: a plain replacement
 * with only the members this app calls, so that the app's code runs. Not the real SDK.
 * verify() plays the sign-in page at once: it runs the page's event callbacks (opened, login
 * pressed, closed) and completes with freshly made tokens, on the main thread as the real SDK
 * answers.
 */
public class SecVerify {
    private static final Handler main = new Handler(Looper.getMainLooper());
    private static OAuthPageEventCallback pageEvents;

    public static boolean isVerifySupport() {
        return true;
    }

    public static void setTimeOut(int millis) {
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setUseCache(boolean useCache) {
    }

    public static void preVerify(OperationCallback<Void> callback) {
        main.post(() -> callback.onComplete(null));
    }

    public static void setUiSettings(UiSettings settings) {
    }

    public static void OtherOAuthPageCallBack(OAuthPageEventCallback callback) {
        pageEvents = callback;
    }

    public static void verify(VerifyCallback callback) {
        main.post(() -> {
            OAuthPageEventCallback.OAuthPageEventResultCallback page = new OAuthPageEventCallback.OAuthPageEventResultCallback();
            if (pageEvents != null) {
                pageEvents.initCallback(page);
            }
            if (page.pageOpened != null) {
                page.pageOpened.handle();
            }
            if (page.loginBtnClicked != null) {
                page.loginBtnClicked.handle();
            }
            if (page.pageClosed != null) {
                page.pageClosed.handle();
            }
            callback.onComplete(new VerifyResult(UUID.randomUUID().toString(), UUID.randomUUID().toString(), "CMCC"));
        });
    }

    public static void finishOAuthPage() {
    }
}
