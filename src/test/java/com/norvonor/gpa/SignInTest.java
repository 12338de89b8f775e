/*
 * Drives the sign-in bridge methods the way the page does, through GameTestBase's send, call and
 * reply helpers. Quick verify is checked for its token fields. The df_loginQQ flow starts a
 * sign-in activity for result, which the tests answer by hand to cover success, a remembered
 * second call, cancel, unreadable answers and a missing secret id.
 */
package com.norvonor.gpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends GameTestBase {
    @Test
    public void quickVerifyRepliesWithTokens() throws Exception {
        launch();
        JSONObject reply = call("df_loginQuickVerify", "{}");
        assertEquals(0, reply.getInt("status"));
        JSONObject data = reply.getJSONObject("data");
        assertFalse(data.getString("token").isEmpty());
        assertFalse(data.getString("opToken").isEmpty());
        assertFalse(data.getString("operator").isEmpty());
        assertEquals("1001", data.getString("appid"));
        // md5 must equal the app's signature as AppInfoUtils computes it for the same application.
        assertEquals(new com.norvonor.utils.device.AppInfoUtils(app).getSignature(), data.getString("md5"));
    }

    /** Starts a QQ login from the page and answers the sign-in page with result and answer. */
    private JSONObject qqLogin(int result, String answer) throws Exception {
        launch();
        // send does not wait, because the reply only comes after the sign-in activity's result is
        // delivered below.
        String callback = send("df_loginQQ", "{}");
        ShadowActivity.IntentForResult page = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(11101, page.requestCode);
        // A null answer delivers no Intent at all; otherwise the answer text travels in the
        // key_response extra.
        shadowOf(game).callOnActivityResult(11101, result, answer == null ? null : new Intent().putExtra("key_response", answer));
        return reply(callback);
    }

    @Test
    public void qqLoginRepliesWithUserAndUnionId() throws Exception {
        JSONObject reply = qqLogin(Activity.RESULT_OK, "{\"access_token\":\"T1\",\"expires_in\":\"7200\",\"openid\":\"O1\"}");
        assertEquals(0, reply.getInt("status"));
        JSONObject data = reply.getJSONObject("data");
        assertEquals("O1", data.getString("openid"));
        assertEquals("T1", data.getString("access_token"));
        assertEquals("YOUR_QQ_APP_ID", data.getString("client_id"));
        assertFalse(data.getString("unionid").isEmpty());
        // The second call on the same activity replies at once with the same openid and unionid
        // and starts no further activity, so the first result is kept.
        JSONObject again = call("df_loginQQ", "{}");
        assertEquals(0, again.getInt("status"));
        assertEquals("O1", again.getJSONObject("data").getString("openid"));
        assertEquals(data.getString("unionid"), again.getJSONObject("data").getString("unionid"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
    }

    @Test
    public void qqLoginCancelledOrUnreadable() throws Exception {
        // Each qqLogin call launches a fresh activity, so the three cases share no login state.
        // Cancel gives -2; text that is not JSON, or JSON without the expected fields, gives -1.
        assertEquals(-2, qqLogin(Activity.RESULT_CANCELED, null).getInt("status"));
        assertEquals(-1, qqLogin(Activity.RESULT_OK, "not json").getInt("status"));
        assertEquals(-1, qqLogin(Activity.RESULT_OK, "{}").getInt("status"));
    }

    @Test
    public void qqLoginWithoutSecretIdIsUnsupported() throws Exception {
        // The secret id is removed from the shared config before launch; without it the call
        // answers -5.
        AppConstants.config.getPlat_info().get("douf").remove("qq_secret_id");
        launch();
        assertEquals(-5, call("df_loginQQ", "{}").getInt("status"));
    }
}
