/*
 * Parses decimal text, or hex after a lowercase 0x, and falls back to a default.
 */
package com.galrifen.library.encrypt.decryption;

public class IntParser {

    /**
     * Hex goes through Long.parseLong and is narrowed to int, so "0xFFFFFFFF" gives -1 and longer
     * values keep only their low 32 bits. "0X" is not stripped, so parsing fails. Null, empty or
     * unparsable text returns defaultValue, after the error is printed.
     */
    public  int parseIntOrDefault(String param, int defaultValue) {
        if (param != null && param.length() != 0) {
            boolean isIndexOfCodeStr = param.startsWith("0x");
            if (isIndexOfCodeStr) {
                param = param.substring(2);
            }
            try {
                int codeIndex = isIndexOfCodeStr ? (int) (Long.parseLong(param, 16)) : Integer.parseInt(param);
                defaultValue = codeIndex;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

}
