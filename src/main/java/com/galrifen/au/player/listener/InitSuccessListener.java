/*
 * A single-method callback, onInitSuccess, taking no arguments and returning nothing.
 */
package com.galrifen.au.player.listener;

public interface InitSuccessListener {
    public void onInitSuccess();
}
