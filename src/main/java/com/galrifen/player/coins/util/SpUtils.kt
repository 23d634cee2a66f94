/*
 * A single lazily opened preferences file, named "coins_center", backs all coin-center storage.
 * Generic read and write helpers pick the typed preference call from the runtime type of the
 * default or the value. The first access needs `AppGlobals.context` to be ready. The `SpUtils`
 * object forwards to the same two extension functions.
 */
package com.galrifen.player.coins.util

import android.content.SharedPreferences
import androidx.core.content.edit
import com.galrifen.bs.AppGlobals
import com.galrifen.base.sp.SharedPreferencesUtils

/**
 * Without this name, the property's generated getter would be `getPrefs`, which would clash on the
 * JVM with the public `getPrefs()` function below.
 */
@get:JvmName("lazyPrefs")
private val prefs by lazy {
    SharedPreferencesUtils.getPreferences(AppGlobals.context, "coins_center")
}

fun getPrefs(): SharedPreferences {
    return prefs
}

/**
 * The default's runtime type decides which getter runs; a null default matches no branch and
 * throws. It must also match the type stored under the key, otherwise the preferences getter fails
 * with a cast error.
 */
fun <T> String.getFromSpByKey(valueDef: T): T {
    when (valueDef) {
        is Int -> return getPrefs().getInt(this, valueDef) as T
        is Float -> return getPrefs().getFloat(this, valueDef) as T
        is Long -> return getPrefs().getLong(this, valueDef) as T
        is Boolean -> return getPrefs().getBoolean(this, valueDef) as T
        is String -> return getPrefs().getString(this, valueDef) as T
        else -> throw IllegalArgumentException("SharedPreference can't be get this type")
    }
}

/**
 * `edit` defaults to an asynchronous apply. A value of any type other than these five writes
 * nothing, although the empty edit is still applied.
 */
fun <T : Any> String.saveToSpByKey(value: T) {
    getPrefs().edit {
        when (value) {
            is Int -> putInt(this@saveToSpByKey, value)
            is Float -> putFloat(this@saveToSpByKey, value)
            is Long -> putLong(this@saveToSpByKey, value)
            is Boolean -> putBoolean(this@saveToSpByKey, value)
            is String -> putString(this@saveToSpByKey, value)
        }
    }
}

/** The same coin store, called as `SpUtils.getFromSp(key, def)` / `SpUtils.saveToSp(key, value)`. */
object SpUtils {
    fun <T> getFromSp(key: String, valueDef: T): T = key.getFromSpByKey(valueDef)
    fun <T> get(key: String, valueDef: T): T = key.getFromSpByKey(valueDef)
    fun <T : Any> saveToSp(key: String, value: T) = key.saveToSpByKey(value)
    fun <T : Any> put(key: String, value: T) = key.saveToSpByKey(value)
}
