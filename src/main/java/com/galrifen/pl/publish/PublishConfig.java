/*
 * Holds one global switch, enabled, which starts false and anyone can write.
 */
package com.galrifen.pl.publish;

public class PublishConfig {
    public static boolean enabled = false;
}
