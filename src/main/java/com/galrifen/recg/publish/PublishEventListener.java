/*
 * Receives an event as a name, a value and its ConfigFunction.
 */
package com.galrifen.recg.publish;

public interface PublishEventListener {
    void onEvent(String name, String value, ConfigFunction configFunction);
}
