/*
 * Static helpers that forward account lifecycle events and custom events to MgDataSdk. Only
 * loginWith adds logic of its own, mapping a login type name to a numeric code.
 */
package com.norvonor.gpa.t;

import android.app.Application;
import android.text.TextUtils;

import com.app.mgdata.api.MgDataSdk;

import java.util.HashMap;

public class AccountSdk {

    // 推送事件
    public static void trackEvent(String roleId, String roleName, String serverId) {
        // Passes the three role values through unchanged to reportCreate.
        MgDataSdk.reportCreate(roleId, roleName, serverId);
    }

    //初始化
    public static void initSdk(Application application) {
        MgDataSdk.init(application, "YOUR_MGDATA_APP_ID");
        MgDataSdk.setDebugMode(true);
    }

    //登录
    public static void loginWith(String loginType, String account) {
        // Matching is exact and case-sensitive, so "wechat" reports code 4. Any other name, null
        // included, returns without reporting.
        int loginTypeValue;
        if (TextUtils.equals(loginType, "account")) {
            loginTypeValue = 1;
        } else if (TextUtils.equals(loginType, "guest")) {
            loginTypeValue = 3;
        } else if (TextUtils.equals(loginType, "mobile")) {
            loginTypeValue = 2;
        } else if (TextUtils.equals(loginType, "qq")) {
            loginTypeValue = 5;
        } else if (TextUtils.equals(loginType, "weibo")) {
            loginTypeValue = 6;
        } else if (TextUtils.equals(loginType, "wechat")) {
            loginTypeValue = 4;
        } else {
            return;
        }

        MgDataSdk.reportLogin(account, loginTypeValue);
    }

    //登出
    public static void logout() {
        MgDataSdk.reportUpgrade();
    }

    //自定义事件
    public static void trackEventWithParams(String eventType, HashMap<String, String> map) {
        // A null map is replaced by an empty one, so sendEvent always receives a map.
        if (null == map) {
            map = new HashMap<>();
        }
        MgDataSdk.sendEvent(eventType, map);
    }
}
