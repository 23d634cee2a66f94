/*
 * A single-method callback, onReady, taking no arguments and returning nothing.
 */
package com.galrifen.au.player.publish;

public interface PlayerActionCallback {
    void onReady();
}
