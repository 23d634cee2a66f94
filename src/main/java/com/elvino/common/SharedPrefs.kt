/*
 * Reads and writes single Int and String values in the private "spfile" preferences of the
 * application held by CommonUtils, which must be set first. Writes use commit, so each blocks
 * until saved and its success flag is discarded.
 */
package com.elvino.common

import android.annotation.SuppressLint
import android.content.Context
import com.elvino.common.CommonUtils.getApplication

@SuppressLint("ApplySharedPref")
object SharedPrefs {

    fun putInt(key: String, value: Int) {
        getApplication().getSharedPreferences("spfile", Context.MODE_PRIVATE).edit().putInt(key, value).commit()
    }

    fun getInt(key: String, defaultValue: Int): Int {
        return getApplication().getSharedPreferences("spfile", Context.MODE_PRIVATE).getInt(key, defaultValue)
    }

    /**
     * Returns defaultValue, possibly null, when the key is absent.
     */
    fun getString(key: String, defaultValue: String?): String? {
        return getApplication().getSharedPreferences("spfile", Context.MODE_PRIVATE).getString(key, defaultValue)
    }

    fun putString(key: String, value: String) {
        getApplication().getSharedPreferences("spfile", Context.MODE_PRIVATE).edit().putString(key, value).commit()
    }

}
