/*
 * Encrypts a UTF-8 string with a 16-byte key and returns Base64 text. The bytes are packed into
 * little-endian 32-bit words, mixed in place by a word-wise block cipher, and unpacked back into
 * bytes. Keys shorter or longer than 16 bytes are zero-padded or cut to 16. The plaintext length
 * is appended as an extra word, so it is encrypted along with the data.
 */
package com.app.mgdata.device.crypto;

import com.app.mgdata.core.Base64Encoder;

import java.io.UnsupportedEncodingException;

/**
 * 加密工具类
 */
public final class TeaCipher {
    /**
     * Combines the running sum, the neighbouring words y and z, and a key word chosen by the low
     * two bits of p xor e into the value added to the current word.
     */
    private static int mix(int sum, int y, int z, int p, int e, int[] k) {
        int i = (sum ^ y) + (z ^ k[(p & 3) ^ e]);
        return i ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
    }

    public static final String encrypt(String data, String key) {
        byte[] encrypted = TeaCipher.encryptBytes(data, key);
        // Null comes back only if UTF-8 is unsupported; an empty input skips the cipher and is
        // encoded as zero bytes.
        return encrypted == null ? null : new String(Base64Encoder.encode(encrypted));
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int count;
        // The word count rounds up: 5 bytes give 2 words, plus one more for the length when
        // includeLength is set, so 5 bytes become 3 words.
        int remainder = data.length & 3;
        if (remainder == 0) {
            count = data.length >>> 2;
        } else {
            count = (data.length >>> 2) + 1;
        }

        int[] result = includeLength ? new int[count + 1] : new int[count];
        if (includeLength) {
            result[count] = data.length;
        }

        int i;
        for (i = 0; i != data.length; ++i) {
            // Byte i goes into word i/4 at bit offset 8*(i%4), which is little-endian order;
            // masking with 255 stops sign extension of negative bytes.
            result[i >>> 2] |= (data[i] & 255) << ((i & 3) << 3);
        }

        return result;
    }

    private static byte[] encryptBytes(String data, String key) {
        int next;
        int z;
        int e;
        byte[] bytes;
        int[] k;
        int p;
        try {
            bytes = data.getBytes("UTF-8");
            byte[] keyBytes = key.getBytes("UTF-8");
            if (bytes.length == 0) {
                return bytes;
            }

            int[] v = TeaCipher.toIntArray(bytes, true);
            if (keyBytes.length == 16) {
                k = TeaCipher.toIntArray(keyBytes, false);
            } else {
                // key is zero-padded or truncated to 16 bytes
                byte[] paddedKey = new byte[16];
                if (keyBytes.length < 16) {
                    System.arraycopy(keyBytes, 0, paddedKey, 0, keyBytes.length);
                } else {
                    System.arraycopy(keyBytes, 0, paddedKey, 0, 16);
                }

                k = TeaCipher.toIntArray(paddedKey, false);
            }

            int last = v.length - 1;
            // Non-empty input always gives at least two words (one data word plus the length
            // word), so this guard passes here.
            if (last > 0) {
                // Fewer words get more rounds: 3 words give 52/3+6 = 23 rounds, and 2 words give
                // 32.
                int rounds = 52 / (last + 1) + 6;
                z = v[last];
                int sum = 0;
                while (rounds > 0) {
                    sum += -1640531527;
                    e = sum >>> 2 & 3;
                    p = 0;
                    while (true) {
                        if (p >= last) {
                            break;
                        }

                        next = p + 1;
                        z = v[p] + TeaCipher.mix(sum, v[next], z, p, e, k);
                        v[p] = z;
                        p = next;
                    }

                    // The last word wraps around and takes v[0] as its right neighbour.
                    z = TeaCipher.mix(sum, v[0], z, p, e, k) + v[p];
                    v[p] = z;
                    --rounds;
                }
            }

            // The output has four bytes per word, so its length is a multiple of four and longer
            // than the input.
            bytes = new byte[v.length << 2];
            for (p = 0; p != bytes.length; ++p) {
                bytes[p] = ((byte) (v[p >>> 2] >>> ((p & 3) << 3)));
            }

            return bytes;
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }
}
