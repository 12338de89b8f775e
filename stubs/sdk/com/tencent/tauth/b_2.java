package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK (obfuscated names kept as the app calls them), which no registry
 * here serves: a plain replacement with only the members this app calls. Not the real SDK.
 * The sign-in listener: a() cancelled, b() failed, c() completed with the answer.
 */
public interface b_2 {
    void a();

    void b(d_2 error);

    void c(Object response);
}
