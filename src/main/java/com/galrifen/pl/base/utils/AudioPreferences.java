package com.galrifen.pl.base.utils;

import android.content.Context;

import com.galrifen.bs.AppGlobals;

/**
 * The player's preference store.
 */
public final class AudioPreferences {
    public static String getString2(String key) {
        return AppGlobals.context.getSharedPreferences("player_preferences", Context.MODE_PRIVATE).getString(key, null);
    }
}
