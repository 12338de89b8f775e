/*
 * Standard Base64 encoding using '+', '/' and '=' padding, driven by an alphabet table filled at
 * class load. encode walks the input three bytes at a time and emits four characters per group.
 * encodeString applies it to a string's bytes in the platform default charset.
 */
package com.app.mgdata.core;

public final class Base64Encoder {
    private static char[] alphabet = new char[64];
    private static byte[] decodeTable;

    static {
        int index = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            alphabet[index] = c;
            index++;
        }
        for (char c = 'a'; c <= 'z'; c++) {
            alphabet[index] = c;
            index++;
        }
        for (char c = '0'; c <= '9'; c++) {
            alphabet[index] = c;
            index++;
        }
        alphabet[index] = '+';
        alphabet[index + 1] = '/';
        // Reverse table indexed by ASCII code, holding -1 for characters outside the alphabet.
        decodeTable = new byte[128];
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        for (int i = 0; i < 64; i++) {
            decodeTable[alphabet[i]] = (byte) i;
        }
    }

    public static String encodeString(String text) {
        return new String(encode(text.getBytes()));
    }

    public static char[] encode(byte[] bytes) {
        int length = bytes.length;
        // Count of characters that carry data, without padding. Example: 4 bytes give (16+2)/3 =
        // 6, while the array holds ((4+2)/3)*4 = 8, so the last two slots become '='.
        int outStringLen = ((length * 4) + 2) / 3;
        char[] resultCharArr = new char[(((length + 2) / 3) * 4)];
        int index = 0;
        int index1 = 0;
        while (index1 < length) {
            int next = index1 + 1;
            int byte0 = bytes[index1] & 255;
            int pos;
            int byte1;
            // Missing bytes of the final group are taken as zero so the shifts below still work;
            // padding then replaces the characters they would produce.
            if (next < length) {
                pos = next + 1;
                byte1 = bytes[next] & 255;
            } else {
                byte1 = 0;
                pos = next;
            }
            int byte2;
            if (pos < length) {
                next = pos + 1;
                byte2 = bytes[pos] & 255;
            } else {
                next = pos;
                byte2 = 0;
            }
            int outdata1 = byte0 >>> 2;
            int outdata2 = ((byte0 & 3) << 4) | (byte1 >>> 4);
            int outdata3 = ((byte1 & 15) << 2) | (byte2 >>> 6);
            int outdata4 = byte2 & 63;
            resultCharArr[index] = alphabet[outdata1];
            index++;
            resultCharArr[index] = alphabet[outdata2];
            index++;
            // index already points at the group's third slot, so this compares that slot's
            // position with the data length; for 1 input byte, 2 < 2 fails and '=' is written.
            resultCharArr[index] = index < outStringLen ? alphabet[outdata3] : '=';
            index++;
            if (index < outStringLen) {
                resultCharArr[index] = alphabet[outdata4];
            } else {
                resultCharArr[index] = '=';
            }
            index++;
            index1 = next;
        }
        return resultCharArr;
    }
}
