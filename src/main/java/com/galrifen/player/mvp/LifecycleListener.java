/*
 * Pair of callbacks invoked when an owner is created and destroyed.
 */
package com.galrifen.player.mvp;

public interface LifecycleListener {
    void onCreate();

    void onDestroy();
}
