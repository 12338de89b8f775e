package com.app.mgdata.core;

/**
 * Standard Base64 alphabet (A–Z, a–z, 0–9, '+', '/') with '=' padding.
 */
public final class Base64Encoder {
    private static char[] alphabet = new char[64];
    private static byte[] decodeTable;

    static {
        int index = 0;
        for (int index2 = 65; index2 <= 90; index2++) {
            alphabet[index] = (char) index2;
            index++;
        }
        for (int index3 = 97; index3 <= 122; index3++) {
            alphabet[index] = (char) index3;
            index++;
        }
        for (int index4 = 48; index4 <= 57; index4++) {
            alphabet[index] = (char) index4;
            index++;
        }
        char[] chars = alphabet;
        // After the 62 letters and digits, index is 62, so '+' goes to 62 and '/' to 63.
        int slashIndex = index + 1;
        chars[index] = '+';
        alphabet[slashIndex] = '/';
        // Maps ASCII codes back to 6-bit values; -1 marks characters outside the alphabet.
        decodeTable = new byte[128];
        for (int index5 = 0; index5 < decodeTable.length; index5++) {
            decodeTable[index5] = -1;
        }
        for (int index6 = 0; index6 < 64; index6++) {
            decodeTable[alphabet[index6]] = (byte) index6;
        }
    }

    public static String encodeString(String text) {
        // Bytes are taken in the platform default charset.
        return new String(encode(text.getBytes()));
    }

    public static char[] encode(byte[] bytes) {
        int length = bytes.length;
        // outStringLen counts the characters that carry data; positions at or past it become '='.
        // Example: 4 bytes give an output length of 8 and outStringLen (16+2)/3 = 6, so the output
        // ends in "==".
        int outStringLen = ((length * 4) + 2) / 3;
        char[] resultCharArr = new char[(((length + 2) / 3) * 4)];
        int index = 0;
        int index1 = 0;
        while (index1 < length) {
            int next = index1 + 1;
            int byte0 = bytes[index1] & 255;
            int pos;
            int byte1;
            // Bytes missing from the last group are treated as zero.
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
            int index2 = index + 1;
            char[] chars = alphabet;
            resultCharArr[index] = chars[outdata1];
            index = index2 + 1;
            resultCharArr[index2] = chars[outdata2];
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
