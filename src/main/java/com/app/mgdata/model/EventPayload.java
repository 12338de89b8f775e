package com.app.mgdata.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event as EventUploader fills it in; build() gives the JSON text that is uploaded.
 */
public final class EventPayload {
    public String appKey;
    public String deviceId;
    public String event;
    public String sign;
    public String appId;
    public String timestamp;
    public JSONObject json;

    public String build() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("app_key", appKey);
            obj.put("device_id", deviceId);
            obj.put("event", event);
            obj.put("sign", sign);
            obj.put("app_id", appId);
            obj.put("timestamp", timestamp);
            obj.put("properties", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }
}
