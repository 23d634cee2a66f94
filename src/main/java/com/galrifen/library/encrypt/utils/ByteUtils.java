package com.galrifen.library.encrypt.utils;

/**
 * Byte helpers for the play reports.
 */
public class ByteUtils {

    /**
     * Lower-case hex, two digits a byte: {0x0f, (byte) 0xa0} gives "0fa0". Null gives "".
     */
    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
