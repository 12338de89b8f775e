package com.norvonor.gpa;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reports to the app's backend (AppConfigLoader.backendUrl). Blocking: call it off the main thread.
 */
public class ReportClient {
    /**
     * Posts the event with the device, app, channel and user that AppConstants holds.
     */
    public static void reportEvent(JSONObject event) throws IOException, JSONException {
        event.put("device_id", AppConstants.deviceId);
        event.put("app_id", AppConstants.appId);
        event.put("channel", AppConstants.channel);
        event.put("sub_channel", AppConstants.subChannel);
        event.put("uid", AppConstants.uid);
        request("/report", event);
    }

    /**
     * Posts the app's properties, with any given ones added.
     */
    public static void reportAppProps(JSONObject props) throws IOException, JSONException {
        JSONObject body = props == null ? new JSONObject() : props;
        body.put("event", "app_props");
        body.put("app_name", AppConstants.appName);
        body.put("package_name", AppConstants.packageName);
        body.put("version_name", AppConstants.versionName);
        body.put("signature", AppConstants.signature);
        reportEvent(body);
    }

    /**
     * GETs the path (with its query) when body is null, else POSTs body as JSON; returns the answer.
     */
    static String request(String path, JSONObject body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(AppConfigLoader.backendUrl + path).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("backend answered " + code);
            }
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            try (InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int len; (len = is.read(buf)) != -1; ) {
                    answer.write(buf, 0, len);
                }
            }
            return answer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
