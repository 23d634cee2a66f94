/*
 * Holds the lowercase hex digit table, where index n gives the character for value n.
 */
package com.galrifen.base.utils;

public class HexUtils {
    public static final char[] hexDigits = "0123456789abcdef".toCharArray();

    public HexUtils() {
    }

}
