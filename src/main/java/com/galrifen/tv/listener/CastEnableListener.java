/*
 * A single callback that receives the new cast enabled state as a boolean.
 */
package com.galrifen.tv.listener;

public interface CastEnableListener {
    void onChange(boolean enable);
}
