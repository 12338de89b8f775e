package com.norvonor.gpa;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * The QQ sign-in listener: a non-empty JSON answer goes to handleComplete, an empty one is an
 * error.
 */
public class QqLoginListener implements IUiListener {
    @Override
    public void onCancel() {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onComplete(Object response) {
        if (response instanceof JSONObject && ((JSONObject) response).length() > 0) {
            handleComplete((JSONObject) response);
        } else {
            onError(new UiError(-1, "empty login answer", String.valueOf(response)));
        }
    }

    protected void handleComplete(JSONObject data) {
    }
}
