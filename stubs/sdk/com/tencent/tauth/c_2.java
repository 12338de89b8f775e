package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK (obfuscated names kept as the app calls them), which no registry
 * here serves: a plain replacement with only the members this app calls. Not the real SDK.
 * The client. h() starts the sign-in page (action LOGIN_ACTION) for result 11101; j() reads its
 * result: an OK result whose extra key_response holds the login answer as JSON text (access_token,
 * expires_in, openid) completes, a cancel cancels, and an unreadable answer is an error.
 */
public class c_2 {
    public static final String LOGIN_ACTION = "com.tencent.tauth.action.LOGIN";
    public static final int LOGIN_REQUEST = 11101;
    private final String appId;
    private String token;
    private String openId;
    private long expiresAt;

    private c_2(String appId) {
        this.appId = appId;
    }

    public static c_2 c(String appId, Context context, String authorities) {
        return new c_2(appId);
    }

    public String f() {
        return token;
    }

    /**
     * Valid once a token and an openid are set and the token has not expired.
     */
    public boolean g() {
        return token != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void h(Activity activity, String scope, b_2 listener) {
        Intent intent = new Intent(LOGIN_ACTION);
        intent.putExtra("client_id", appId);
        intent.putExtra("scope", scope);
        activity.startActivityForResult(intent, LOGIN_REQUEST);
    }

    public void k(String token, String expiresIn) {
        this.token = token;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void l(String openId) {
        this.openId = openId;
    }

    public static boolean j(int requestCode, int resultCode, Intent data, b_2 listener) {
        if (requestCode != LOGIN_REQUEST) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.a();
            return true;
        }
        String answer = data == null ? null : data.getStringExtra("key_response");
        try {
            listener.c(new JSONObject(answer));
        } catch (JSONException | NullPointerException e) {
            listener.b(new d_2(-4, "unreadable login answer", answer));
        }
        return true;
    }
}
