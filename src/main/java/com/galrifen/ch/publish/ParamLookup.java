/*
 * Lookup of a channel and of string values by key.
 */
package com.galrifen.ch.publish;

public interface ParamLookup {
    String getChannel();
    String lookup(String key);
}
