package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK, which no registry here serves: a plain replacement with only
 * the members this app calls. Not the real SDK.
 * The client. login() starts the sign-in page (action LOGIN_ACTION) for result 11101;
 * onActivityResultData() reads its result: an OK result whose extra key_response holds the login
 * answer as JSON text (access_token, expires_in, openid) completes, a cancel cancels, and an
 * unreadable answer is an error.
 */
public class Tencent {
    public static final String LOGIN_ACTION = "com.tencent.tauth.action.LOGIN";
    public static final int LOGIN_REQUEST = 11101;
    private final String appId;
    private String token;
    private String openId;
    private long expiresAt;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public String getAccessToken() {
        return token;
    }

    /**
     * Valid once a token and an openid are set and the token has not expired.
     */
    public boolean isSessionValid() {
        return token != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, LOGIN_REQUEST);
    }

    public void setAccessToken(String token, String expiresIn) {
        this.token = token;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != LOGIN_REQUEST) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.onCancel();
            return true;
        }
        String answer = data == null ? null : data.getStringExtra("key_response");
        try {
            listener.onComplete(new JSONObject(answer));
        } catch (JSONException | NullPointerException e) {
            listener.onError(new UiError(-4, "unreadable login answer", answer));
        }
        return true;
    }
}
