/*
 * Reads and writes String, Long, Int and Boolean values in the shared preferences file named
 * "browser". Each call fetches that file again through SharedPreferencesUtils using
 * AppGlobals.context. Any other type throws IllegalArgumentException in both directions.
 */
package com.galrifen.bwsr.preference

import com.galrifen.bs.AppGlobals
import com.galrifen.base.sp.SharedPreferencesUtils

object PreferenceUtils {
    /**
     * Picks the getter by clazz, so numbers and booleans need the primitive class objects.
     * Long::class.java matches java.lang.Long.TYPE, but the boxed java.lang.Long class falls to
     * else and throws. For String, a null from storage falls back to default.
     */
    inline fun <reified T> getValue(key: String, clazz: Class<T>, default: T): T {
        return when (clazz) {
            String::class.java -> (SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "browser").getString(key, default as String) ?: default) as T
            java.lang.Long.TYPE -> SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "browser").getLong(key, default as Long) as T
            Integer.TYPE -> SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "browser").getInt(key, default as Int) as T
            java.lang.Boolean.TYPE -> SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "browser").getBoolean(key, default as Boolean) as T
            else -> throw IllegalArgumentException("not support setting type")
        }
    }

    /**
     * Dispatches on the runtime type of value, so a null value throws. apply updates memory at
     * once and writes to disk in the background, so a read right after sees the new value.
     */
    fun <T> putValue(key: String, value: T) {
        when (value) {
            is String -> {
                SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "browser").edit().putString(key, value).apply()
            }
            is Long -> {
                SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "browser").edit().putLong(key, value).apply()
            }
            is Int -> {
                SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "browser").edit().putInt(key, value).apply()
            }
            is Boolean -> {
                SharedPreferencesUtils.getSharedPreferences(AppGlobals.context, "browser").edit().putBoolean(key, value).apply()
            }
            else -> {
                throw java.lang.IllegalArgumentException("not support setting type")
            }
        }
    }
}
