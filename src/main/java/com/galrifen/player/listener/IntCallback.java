/*
 * Single-method callback that receives one int, so a lambda can implement it.
 */
package com.galrifen.player.listener;

public interface IntCallback {
    void onValue(int value);
}
