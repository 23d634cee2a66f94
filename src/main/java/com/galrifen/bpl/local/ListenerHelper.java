package com.galrifen.bpl.local;

/**
 * Helper class for notifying player listeners
 */
public final class ListenerHelper {

    /**
     * Does nothing; the listener is neither called nor checked for null.
     */
    public static void notifyListener(PlayerApi.PlayerListener listener) {
    }
}
