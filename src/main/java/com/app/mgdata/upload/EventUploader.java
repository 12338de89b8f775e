/*
 * Sends analytics events to a configured endpoint as HTTP POSTs that run asynchronously on a
 * shared pool of five threads. Each entry point first checks for a context and a network
 * connection. On a worker thread it then builds an EventPayload whose json holds a fixed set of
 * app, channel, device and role fields followed by the caller's properties, encodes the built
 * string, and posts it with headers derived from the encoded body. postEvent uses the plain app
 * key, topic and encrypt key, while postSignedEvent uses the signed app key, the signed topic and
 * the sign key. A failure that throws updates AppConfig.sending and AppConfig.retryCount, which
 * every upload shares.
 */
package com.app.mgdata.upload;

import android.content.Context;
import android.os.Build;

import com.app.mgdata.config.AppConfig;
import com.app.mgdata.model.EventPayload;
import com.app.mgdata.core.Base64Encoder;
import com.app.mgdata.core.ChannelInfo;
import com.app.mgdata.core.DataConfig;
import com.app.mgdata.core.DeviceInfo;
import com.app.mgdata.core.HashUtils;
import com.app.mgdata.core.NetworkUtils;
import com.app.mgdata.core.PayloadEncoder;
import com.app.mgdata.core.SdkLog;
import com.app.mgdata.device.crypto.TeaCipher;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

/**
 * Handles event upload to the analytics endpoint
 */
public final class EventUploader {
    /**
     * Both methods share this pool, so at most five uploads are in flight at once and any further
     * tasks wait in the executor's queue in submission order.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * Returns at once and does the network work on the pool. Nothing reports success or failure
     * back to the caller; the outcome only shows up in SdkLog output.
     */
    public static void postEvent(final String eventName, final Map<String, String> props) {
        Context context = AppConfig.context;
        // Without a context set in AppConfig, the event is dropped silently, and nothing is logged
        // or queued.
        if (context == null) return;

        // Connectivity is checked only once, on the calling thread. If the network drops before
        // the task runs, the failure surfaces as an exception inside the task and goes down the
        // retry path.
        if (NetworkUtils.isConnected(context)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    EventPayload payload = new EventPayload();
                    payload.appKey = AppConfig.appKey;
                    payload.deviceId = DeviceInfo.getDid();
                    payload.event = eventName;
                    // The signature comes from the event name and device id through
                    // PayloadEncoder, so it is computed before the properties are known and does
                    // not cover them.
                    payload.sign = PayloadEncoder.signPayloadWithTime(eventName, DeviceInfo.getDid());
                    payload.appId = DataConfig.cachedAppId;
                    // The timestamp is taken in epoch milliseconds on the worker thread, so it
                    // marks when the task ran, not when postEvent was called.
                    payload.timestamp = String.valueOf(System.currentTimeMillis());

                    // build properties json
                    JSONObject propsObj = new JSONObject();
                    // If any put throws, or if props is null so that entrySet fails, the remaining
                    // puts are skipped. The upload still proceeds with whatever fields were added
                    // before the throw.
                    try {
                        // With org.json, putting a null value removes the key. Any of these
                        // getters that returns null therefore leaves its field out of the JSON
                        // rather than sending a null.
                        propsObj.put("app_id", DataConfig.getAppId());
                        propsObj.put("ad_id", DataConfig.getSourceId());
                        propsObj.put("plat", DataConfig.cachedPlatform);
                        propsObj.put("app_key", ChannelInfo.getDanaKey(AppConfig.context));
                        propsObj.put("channel", DataConfig.getChannel());
                        propsObj.put("_subchannel", DataConfig.getChannelAlias());
                        propsObj.put("sdk_did", DeviceInfo.getImei());
                        propsObj.put("gameversion", DeviceInfo.getVersionName());
                        propsObj.put("mac", DeviceInfo.getMacAddress());
                        propsObj.put("ssaid", DeviceInfo.getAndroidId());
                        propsObj.put("bundle_id", DeviceInfo.getPackageName());
                        propsObj.put("gamename", DeviceInfo.getAppName());
                        propsObj.put("terminal", "Android");
                        propsObj.put("lang", DeviceInfo.getLanguage());
                        propsObj.put("_area", DeviceInfo.getCountry());
                        propsObj.put("_model", Build.MODEL);
                        propsObj.put("_brand", Build.BRAND);
                        propsObj.put("_nettype", DeviceInfo.getNetworkType());
                        propsObj.put("_imsi", DeviceInfo.getImsi());
                        propsObj.put("_res", DeviceInfo.getResolution());
                        propsObj.put("_osver", Build.VERSION.SDK_INT + "");
                        propsObj.put("_sdk", "Android");
                        propsObj.put("_sdkserver", "4.0.0");
                        propsObj.put("_appver", AppConfig.appVersion);
                        propsObj.put("roleid", DataConfig.cachedRoleId);
                        propsObj.put("rolename", DataConfig.cachedRoleName);
                        propsObj.put("_serverid", DataConfig.cachedServerId);
                        propsObj.put("param1", DataConfig.cachedMgdId);
                        propsObj.put("param2", DataConfig.cachedAccountId);
                        // The caller's entries are added after the fixed fields, so a key that
                        // matches one of them replaces it. For example, props {"channel":"x"}
                        // sends channel "x" instead of DataConfig.getChannel().
                        for (Map.Entry<String, String> entry : props.entrySet()) {
                            propsObj.put(entry.getKey(), entry.getValue());
                        }
                    } catch (Exception e) {}

                    payload.json = propsObj;
                    // The payload is serialized once here for encoding. The logging further down
                    // calls build() again to produce the same text.
                    String payloadStr = payload.build();
                    // The flag is read once into a local, so the encoding chosen below and the
                    // Content-Type header stay consistent even if AppConfig.useGzip changes during
                    // the upload.
                    boolean gzip = AppConfig.useGzip;

                    // If encoding throws, the catch leaves body holding the unencoded payload
                    // string, and that string is what gets posted.
                    String body = payloadStr;
                    try {
                        if (gzip) {
                            body = PayloadEncoder.compressPayload(payloadStr);
                        } else {
                            body = TeaCipher.encrypt(payloadStr, AppConfig.encryptKey);
                        }
                    } catch (Exception e) {}

                    HttpURLConnection conn = null;
                    BufferedOutputStream bos = null;
                    OutputStream os = null;
                    InputStream is = null;
                    String res;
                    byte[] outPut;
                    try {
                        // The URL is read from AppConfig on every attempt, so a retry goes to
                        // whatever getUrl() returns at that time.
                        conn = (HttpURLConnection) new URL(AppConfig.getUrl()).openConnection();
                        try {
                            conn.addRequestProperty("User-Agent", "DanaAnalytics Android SDK");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        conn.addRequestProperty("Dry-Run", "true");
                        // The body length must be declared before connecting. On Android the
                        // default charset is UTF-8, so getBytes() here gives the same length as
                        // the UTF-8 bytes written below.
                        conn.setFixedLengthStreamingMode(body.getBytes().length);
                        conn.setDoOutput(true);
                        conn.setRequestMethod("POST");
                        // The Authorization value is computed over the final encoded body, so it
                        // has to be set after the encoding step and before the output stream is
                        // opened.
                        conn.setRequestProperty("Authorization", PayloadEncoder.signPayload(body));
                        // This Content-Type tells the server which branch encoded the body, so it
                        // must change together with the gzip branch above.
                        conn.setRequestProperty("Content-Type", gzip ? "encryption/x-gzip" : "encryption/json");
                        conn.setRequestProperty("Version", "2");
                        conn.setRequestProperty("Topic", AppConfig.topic);
                        // Opening the output stream connects and sends the headers. No request
                        // property can be added after this line.
                        os = conn.getOutputStream();
                        bos = new BufferedOutputStream(os);
                        bos.write(body.getBytes("UTF-8"));
                        bos.flush();
                        // Each stream is closed and then set to null, so the finally block only
                        // closes streams that an exception left open.
                        bos.close();
                        bos = null;
                        os.close();
                        os = null;
                        // getResponseCode waits for the server to answer and reads the status
                        // line.
                        int code = conn.getResponseCode();
                        // For error statuses the platform's getInputStream throws
                        // FileNotFoundException, so the error stream is read instead to capture
                        // the server's message.
                        try {
                            is = conn.getInputStream();
                        } catch (FileNotFoundException e) {
                            is = conn.getErrorStream();
                        }
                        ByteArrayOutputStream response = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int len;
                        // The response is read in 8192-byte chunks until read returns -1 at end of
                        // stream.
                        while ((len = is.read(buf, 0, buf.length)) != -1) {
                            response.write(buf, 0, len);
                        }
                        response.flush();
                        outPut = response.toByteArray();
                        is.close();
                        is = null;
                        res = new String(outPut, "UTF-8");
                        // Only status 200 counts as accepted, so another 2xx such as 204 is logged
                        // as invalid. A non-200 status is only logged and never retried.
                        if (code == 200) {
                            SdkLog.logInfo(String.format("valid message: %s", payload.build()));
                        } else {
                            SdkLog.logInfo(String.format("invalid message: %s", payload.build()));
                            SdkLog.logInfo(String.format("ret_code: %d", code));
                            SdkLog.logInfo(String.format("ret_content: %s", res));
                        }
                    } catch (Exception e) {
                        // Only a thrown exception reaches this branch. Examples are connection or
                        // IO errors and a null error stream; HTTP error codes do not come here.
                        AppConfig.sending = false;
                        // The counter is shared by all uploads and both methods, and nothing in
                        // this class resets it. Starting from 0, the first failure makes it 1 and
                        // retries, the second makes it 2 and retries, and the third makes it 3 and
                        // stops. From then on, every failure is only logged.
                        if (AppConfig.retryCount.incrementAndGet() < 3) {
                            // The retry goes back through postEvent, so it rechecks the context
                            // and connectivity and queues a new task whose payload has a fresh
                            // timestamp and signature.
                            EventUploader.postEvent(eventName, props);
                        }
                        SdkLog.logInfo("Exception: " + e.getMessage());
                    } finally {
                        // The finally block releases whatever is still open after an exception,
                        // swallows close errors so they cannot hide the original failure, and
                        // always disconnects the connection.
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {}
                        }
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {}
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {}
                        }
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            });
        } else {
            // When there is no connection, the event is logged and discarded. It is not stored for
            // a later attempt.
            SdkLog.logInfo("网络连接失败");
        }
    }

    /**
     * Follows the same flow as postEvent, with four differences: it uses the signed app key,
     * hashes the sign through HashUtils, encrypts with AppConfig.signKey, and posts under
     * AppConfig.signedTopic with its own Authorization hash.
     */
    public static void postSignedEvent(final String eventName, final Map<String, String> props) {
        Context context = AppConfig.context;
        if (context == null) return;

        if (NetworkUtils.isConnected(context)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    EventPayload payload = new EventPayload();
                    payload.appKey = AppConfig.signedAppKey;
                    payload.deviceId = DeviceInfo.getDid();
                    payload.event = eventName;
                    // System.currentTimeMillis() is concatenated into the hashed string, so the
                    // sign changes on every call even for identical events.
                    payload.sign = HashUtils.hash(eventName + AppConfig.signedAppKey + DeviceInfo.getDid() + System.currentTimeMillis());
                    payload.appId = DataConfig.cachedAppId;
                    payload.timestamp = String.valueOf(System.currentTimeMillis());

                    JSONObject propsObj = new JSONObject();
                    try {
                        propsObj.put("app_id", DataConfig.getAppId());
                        propsObj.put("ad_id", DataConfig.getSourceId());
                        propsObj.put("plat", DataConfig.cachedPlatform);
                        propsObj.put("app_key", ChannelInfo.getDanaKey(AppConfig.context));
                        propsObj.put("channel", DataConfig.getChannel());
                        propsObj.put("_subchannel", DataConfig.getChannelAlias());
                        propsObj.put("sdk_did", DeviceInfo.getImei());
                        propsObj.put("gameversion", DeviceInfo.getVersionName());
                        propsObj.put("mac", DeviceInfo.getMacAddress());
                        propsObj.put("ssaid", DeviceInfo.getAndroidId());
                        propsObj.put("bundle_id", DeviceInfo.getPackageName());
                        propsObj.put("gamename", DeviceInfo.getAppName());
                        propsObj.put("terminal", "Android");
                        propsObj.put("lang", DeviceInfo.getLanguage());
                        propsObj.put("_area", DeviceInfo.getCountry());
                        propsObj.put("_model", Build.MODEL);
                        propsObj.put("_brand", Build.BRAND);
                        propsObj.put("_nettype", DeviceInfo.getNetworkType());
                        propsObj.put("_imsi", DeviceInfo.getImsi());
                        propsObj.put("_res", DeviceInfo.getResolution());
                        propsObj.put("_osver", Build.VERSION.SDK_INT + "");
                        propsObj.put("_sdk", "Android");
                        propsObj.put("_sdkserver", "4.0.0");
                        propsObj.put("_appver", AppConfig.appVersion);
                        propsObj.put("roleid", DataConfig.cachedRoleId);
                        propsObj.put("rolename", DataConfig.cachedRoleName);
                        propsObj.put("_serverid", DataConfig.cachedServerId);
                        propsObj.put("param1", DataConfig.cachedMgdId);
                        propsObj.put("param2", DataConfig.cachedAccountId);
                        for (Map.Entry<String, String> entry : props.entrySet()) {
                            propsObj.put(entry.getKey(), entry.getValue());
                        }
                    } catch (Exception e) {}

                    payload.json = propsObj;
                    String payloadStr = payload.build();
                    boolean gzip = AppConfig.useGzip;

                    String body = payloadStr;
                    try {
                        if (gzip) {
                            // The input length is only an initial capacity for the buffer. The
                            // compressed output can be smaller or larger than this.
                            ByteArrayOutputStream gzBos = new ByteArrayOutputStream(body.getBytes().length);
                            GZIPOutputStream gzos = new GZIPOutputStream(gzBos);
                            gzos.write(body.getBytes());
                            // The gzip stream must be closed before toByteArray, because close
                            // finishes compression and writes the gzip trailer. Without it the
                            // data would be truncated.
                            gzos.close();
                            byte[] data = gzBos.toByteArray();
                            gzBos.close();
                            // The gzip bytes are Base64-encoded into text before
                            // TeaCipher.encrypt, since the cipher call here takes a String and raw
                            // compressed bytes are not valid text.
                            body = TeaCipher.encrypt(new String(Base64Encoder.encode(data)), AppConfig.signKey);
                        } else {
                            // Without gzip, the JSON text goes straight to TeaCipher.encrypt with
                            // the same sign key.
                            body = TeaCipher.encrypt(body, AppConfig.signKey);
                        }
                    } catch (Exception e) {}

                    HttpURLConnection urlConn = null;
                    BufferedOutputStream bos = null;
                    OutputStream os = null;
                    InputStream is = null;
                    String res;
                    byte[] outPut;
                    try {
                        urlConn = (HttpURLConnection) new URL(AppConfig.getUrl()).openConnection();
                        try {
                            urlConn.addRequestProperty("User-Agent", "DanaAnalytics Android SDK");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        urlConn.addRequestProperty("Dry-Run", "true");
                        // As in postEvent, the declared length is computed from the final encoded
                        // body, so it has to follow the encoding step above.
                        urlConn.setFixedLengthStreamingMode(body.getBytes().length);
                        urlConn.setDoOutput(true);
                        urlConn.setRequestMethod("POST");
                        // The Authorization value hashes the sign key, the signed topic and "2"
                        // (matching the Version header below), then the sign key again, then the
                        // encoded body. Changing the key, topic, version or body encoding alters
                        // this value.
                        urlConn.setRequestProperty(
                            "Authorization",
                            HashUtils.hash(AppConfig.signKey + AppConfig.signedTopic + "2" + AppConfig.signKey + body)
                        );
                        urlConn.setRequestProperty("Content-Type", gzip ? "encryption/x-gzip" : "encryption/json");
                        urlConn.setRequestProperty("Version", "2");
                        // The Topic header uses the signed topic, the same one that went into the
                        // Authorization hash above, so the two must stay in sync.
                        urlConn.setRequestProperty("Topic", AppConfig.signedTopic);
                        os = urlConn.getOutputStream();
                        bos = new BufferedOutputStream(os);
                        bos.write(body.getBytes("UTF-8"));
                        bos.flush();
                        bos.close();
                        bos = null;
                        os.close();
                        os = null;
                        int code = urlConn.getResponseCode();
                        try {
                            is = urlConn.getInputStream();
                        } catch (FileNotFoundException e) {
                            is = urlConn.getErrorStream();
                        }
                        ByteArrayOutputStream response = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        int len;
                        while ((len = is.read(buf, 0, buf.length)) != -1) {
                            response.write(buf, 0, len);
                        }
                        response.flush();
                        outPut = response.toByteArray();
                        is.close();
                        is = null;
                        res = new String(outPut, "UTF-8");
                        // Same rule as postEvent: only 200 is logged as valid, and the response
                        // body is read only for logging non-200 replies.
                        if (code == 200) {
                            SdkLog.logInfo(String.format("valid message: %s", payload.build()));
                        } else {
                            SdkLog.logInfo(String.format("invalid message: %s", payload.build()));
                            SdkLog.logInfo(String.format("ret_code: %d", code));
                            SdkLog.logInfo(String.format("ret_content: %s", res));
                        }
                    } catch (Exception e) {
                        // An exception here clears the same shared sending flag that postEvent
                        // clears.
                        AppConfig.sending = false;
                        // This shares AppConfig.retryCount with postEvent. Failures of either kind
                        // count toward the same limit of three.
                        if (AppConfig.retryCount.incrementAndGet() < 3) {
                            // The retry goes back through postSignedEvent, which rebuilds the
                            // payload, re-encodes it with the current sign key, and rechecks
                            // connectivity.
                            EventUploader.postSignedEvent(eventName, props);
                        }
                        SdkLog.logInfo("Exception: " + e.getMessage());
                    } finally {
                        if (bos != null) {
                            try {
                                bos.close();
                            } catch (IOException e) {}
                        }
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException e) {}
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException e) {}
                        }
                        // The connection is disconnected whether the request succeeded, returned
                        // an error status, or threw.
                        if (urlConn != null) {
                            urlConn.disconnect();
                        }
                    }
                }
            });
        } else {
            // As in postEvent, an offline call only logs this message and the signed event is
            // lost.
            SdkLog.logInfo("网络连接失败");
        }
    }
}
