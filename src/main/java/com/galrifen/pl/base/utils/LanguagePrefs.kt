package com.galrifen.pl.base.utils

import android.content.Context
import android.content.SharedPreferences

/** The app language chosen in settings: "language" in the "player_base" preferences, "" when unset. */
object LanguagePrefs {
    @JvmField
    var sharedPreferences: SharedPreferences? = null

    @JvmStatic
    fun getLanguage(context: Context): String {
        if (sharedPreferences == null) {
            sharedPreferences = com.didiglobal.booster.instrument.c.s0(context, "player_base", 0)
        }
        return sharedPreferences!!.getString("language", "") ?: ""
    }
}
