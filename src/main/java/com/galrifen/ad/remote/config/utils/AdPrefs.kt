/*
 * Gives access to the shared preferences file named ad_interstitial_share. Each setter writes one
 * key and commits it asynchronously through apply.
 */
package com.galrifen.ad.remote.config.utils

import android.content.SharedPreferences
import com.galrifen.base.sp.SharedPreferencesUtils
import com.galrifen.bs.AppGlobals

object AdPrefs {
    fun prefs(): SharedPreferences =
        SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "ad_interstitial_share")

    fun setInt(key: String, value: Int) = prefs().edit().putInt(key, value).apply()
    fun setLong(key: String, value: Long) = prefs().edit().putLong(key, value).apply()
}
