/*
 * Caches the int c.U returns for doube_tap_seek and 10 in a static field, with -1 meaning not yet
 * fetched.
 */
package com.galrifen.pl.ui.publish;

public final class SeekConfig {
    public static int cachedSeekStep = -1;

    public static final int getDoubleTapSeekStep() {
        if (cachedSeekStep == -1) {
            cachedSeekStep = com.google.android.material.internal.c.U("doube_tap_seek", 10);
        }
        return cachedSeekStep;
    }
}
