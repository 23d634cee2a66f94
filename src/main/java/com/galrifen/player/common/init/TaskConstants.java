/*
 * Holds the default task priority, set to 0 when the class loads.
 */
package com.galrifen.player.common.init;

public class TaskConstants {

    public static final int DEFAULT_PRIORITY;

    static {
        DEFAULT_PRIORITY = 0;
        com.redefine.stringprog.ext.a.a("WjeNbuf");
    }

}
