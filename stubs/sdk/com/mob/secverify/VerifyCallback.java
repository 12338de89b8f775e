package com.mob.secverify;

import com.mob.secverify.datatype.VerifyResult;
import com.mob.secverify.exception.VerifyException;

/**
 * Stand-in for the MobTech one-click login SDK, which no registry here serves: a plain replacement
 * with only the members this app calls, so that the app's code runs. Not the real SDK.
 */
public interface VerifyCallback {
    void onOtherLogin();

    void onUserCanceled();

    void onComplete(VerifyResult result);

    void onFailure(VerifyException e);
}
