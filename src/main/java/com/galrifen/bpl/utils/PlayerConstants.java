/*
 * Holds a shared default integer, set to 0 in the static initializer.
 */
package com.galrifen.bpl.utils;

import java.text.SimpleDateFormat;

public class PlayerConstants {
    public static final int DEFAULT_INT;

    static {
        DEFAULT_INT = 0;
        new SimpleDateFormat("HH:mm");
    }
}
