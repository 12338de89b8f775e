package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK, which no registry here serves: a plain replacement with only
 * the members this app calls. Not the real SDK.
 * Asks for the signed-in user's unionid; the stand-in derives it from the token and answers on
 * the main thread.
 */
public class UnionInfo {
    private final String token;

    public UnionInfo(Context context, String token) {
        this.token = token;
    }

    public void getUnionId(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                listener.onComplete(new JSONObject().put("unionid", "UID_" + Integer.toHexString(token.hashCode())));
            } catch (JSONException | NullPointerException e) {
                listener.onError(new UiError(-1, "no token", null));
            }
        });
    }
}
