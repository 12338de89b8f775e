/*
 * Holds process-wide SDK settings in two forms. Public static cached fields can be read or
 * overwritten in memory by any caller. Getter and setter pairs read and write SharedPrefs under
 * fixed keys, so those values survive restarts. Nothing here connects the cached fields to the
 * persisted values, so setting one does not change the other.
 */
package com.app.mgdata.core;

import com.app.mgdata.storage.SharedPrefs;

public final class DataConfig {
    public static long lastUpdateTime = 0;

    /**
     * Each cached field starts as an empty string, so callers see "" rather than null until
     * something assigns it.
     */
    public static String cachedAppId = "";
    public static String cachedRoleId = "";
    public static String cachedRoleName = "";
    public static String cachedServerId = "";
    public static String cachedPlatform = "";
    public static String cachedMgdId = "";
    public static String cachedAccountId = "";

    public static String getAppId() {
        return SharedPrefs.getString("data_app_id");
    }

    public static void setAppId(String appId) {
        SharedPrefs.putString("data_app_id", appId);
    }

    public static String getSourceId() {
        return SharedPrefs.getString("data_source_id");
    }

    public static void setSourceId(String sourceId) {
        SharedPrefs.putString("data_source_id", sourceId);
    }

    public static String getChannel() {
        return SharedPrefs.getString("data_channel");
    }

    public static void setChannel(String channel) {
        SharedPrefs.putString("data_channel", channel);
    }

    public static String getChannelAlias() {
        return SharedPrefs.getString("data_channel_alias");
    }

    public static void setChannelAlias(String channelAlias) {
        SharedPrefs.putString("data_channel_alias", channelAlias);
    }
}
