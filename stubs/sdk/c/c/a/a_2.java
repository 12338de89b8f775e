package c.c.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.tauth.b_2;
import com.tencent.tauth.d_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the QQ sign-in SDK (obfuscated names kept as the app calls them), which no registry
 * here serves: a plain replacement with only the members this app calls. Not the real SDK.
 * Asks for the signed-in user's unionid; the stand-in derives it from the token and answers on
 * the main thread.
 */
public class a_2 {
    private final String token;

    public a_2(Context context, String token) {
        this.token = token;
    }

    public void j(b_2 listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                listener.c(new JSONObject().put("unionid", "UID_" + Integer.toHexString(token.hashCode())));
            } catch (JSONException | NullPointerException e) {
                listener.b(new d_2(-1, "no token", null));
            }
        });
    }
}
