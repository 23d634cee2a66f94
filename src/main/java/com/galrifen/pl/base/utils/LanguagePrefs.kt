package com.galrifen.pl.base.utils

import android.content.Context
import android.content.SharedPreferences

/** The app language the user picked ("en", "pt_BR"; empty for the system's), in the "player_base" preferences. */
object LanguagePrefs {
    var sharedPreferences: SharedPreferences? = null

    fun getLanguage(context: Context): String {
        val prefs = sharedPreferences ?: context.getSharedPreferences("player_base", 0).also { sharedPreferences = it }
        return prefs.getString("language", "") ?: ""
    }
}
