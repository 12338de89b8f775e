/*
 * Prepares upload payloads using the salt strings in AppConfig. It builds two hash-based
 * signatures, and a compress step gzips the payload, Base64-encodes the bytes and encrypts that
 * text with TeaCipher keyed by saltSuffix.
 */
package com.app.mgdata.core;

import com.app.mgdata.config.AppConfig;
import com.app.mgdata.device.crypto.TeaCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class PayloadEncoder {
    public static String signPayload(String payload) {
        String prefix = AppConfig.saltPrefix;
        String suffix = AppConfig.saltSuffix;
        // The order of the concatenated pieces is part of the signature; any reordering changes
        // every hash produced.
        return HashUtils.hash(suffix + prefix + "2" + suffix + payload);
    }

    public static String signPayloadWithTime(String first, String second) {
        // The current time is appended, so two calls with the same inputs give different hashes.
        return HashUtils.hash(first + AppConfig.saltMiddle + second + System.currentTimeMillis());
    }

    public static String compressPayload(String payload) throws IOException {
        // The initial size is only a capacity hint; gzip output may be larger or smaller.
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(payload.getBytes().length);
        GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
        gZIPOutputStream.write(payload.getBytes());
        // Closing the gzip stream writes its trailer, so toByteArray must come after it or the
        // data is incomplete.
        gZIPOutputStream.close();
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArrayOutputStream.close();
        return TeaCipher.encrypt(new String(Base64Encoder.encode(byteArray)), AppConfig.saltSuffix);
    }
}
