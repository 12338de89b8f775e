package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK, which no registry here serves: a plain replacement with only
 * the members this app calls. Not the real SDK.
 * The sign-in listener: onCancel() cancelled, onError() failed, onComplete() completed with the
 * answer.
 */
public interface IUiListener {
    void onCancel();

    void onError(UiError error);

    void onComplete(Object response);
}
