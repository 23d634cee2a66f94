/*
 * Decides dev mode from a stored preference, together with a fixed channel check.
 */
package com.galrifen.player.common;

import com.galrifen.pl.base.utils.AudioPreferences;

public final class DevModeUtils {

    public static final boolean isDevMode() {
        // The channel check's result is passed along with the "dev_mode" key when reading the
        // preference.
        return AudioPreferences.getBoolean2("dev_mode", isDevChannel());
    }

    public static final boolean isDevChannel() {
        // Case-sensitive search for "dev" in a fixed literal; it finds none, so this returns
        // false.
        return kotlin.text.StringsKt.contains("playitVid", "dev", false);
    }
}
