package com.norvonor.gpa;

import com.tencent.tauth.b_2;
import com.tencent.tauth.d_2;

import org.json.JSONObject;

/**
 * The QQ sign-in listener: a non-empty JSON answer goes to handleComplete, an empty one is an
 * error.
 */
public class QqLoginListener implements b_2 {
    @Override
    public void a() {
    }

    @Override
    public void b(d_2 error) {
    }

    @Override
    public void c(Object response) {
        if (response instanceof JSONObject && ((JSONObject) response).length() > 0) {
            handleComplete((JSONObject) response);
        } else {
            b(new d_2(-1, "empty login answer", String.valueOf(response)));
        }
    }

    protected void handleComplete(JSONObject data) {
    }
}
