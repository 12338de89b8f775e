package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK (obfuscated names kept as the app calls them), which no registry
 * here serves: a plain replacement with only the members this app calls. Not the real SDK.
 * A sign-in error: a the code, b the message, c the detail.
 */
public class d_2 {
    public int a;
    public String b;
    public String c;

    public d_2(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
