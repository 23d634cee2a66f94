/*
 * Static add, remove, attach and detach entry points for PlayerUiListener; none of them keeps a
 * reference, so a null listener or any call order is accepted.
 */
package com.galrifen.pl.ui.interfaces;

// All registration methods are intentionally no-ops.
public final class PlayerListenerRegistry {
    public static void addListener(PlayerUiListener listener) {}

    public static void removeListener(PlayerUiListener listener) {}

    public static void attachListener(PlayerUiListener listener) {}

    public static void detachListener(PlayerUiListener listener) {}
}
