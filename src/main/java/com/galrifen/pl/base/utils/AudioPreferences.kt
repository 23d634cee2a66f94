package com.galrifen.pl.base.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.galrifen.bs.AppGlobals
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/** The player's preference store ("player_preferences"). */
object AudioPreferences {
    @JvmStatic val instance: AudioPreferences get() = this

    @JvmStatic val preferencesLazy: Lazy<SharedPreferences> =
        lazy { AppGlobals.context.getSharedPreferences("player_preferences", Context.MODE_PRIVATE) }

    @JvmStatic fun getPreferences(): SharedPreferences = preferencesLazy.value

    private fun edit(block: SharedPreferences.Editor.() -> Unit) = getPreferences().edit().apply(block).apply()

    @JvmStatic @JvmOverloads fun getInt(key: String, def: Int = 0): Int = getPreferences().getInt(key, def)
    @JvmStatic @JvmOverloads fun getInt2(key: String, def: Int = 0): Int = getInt(key, def)
    @JvmStatic @JvmOverloads fun getBoolean(key: String, def: Boolean = false): Boolean = getPreferences().getBoolean(key, def)
    @JvmStatic @JvmOverloads fun getBoolean2(key: String, def: Boolean = false): Boolean = getBoolean(key, def)
    @JvmStatic @JvmOverloads fun getLong(key: String, def: Long = 0L): Long = getPreferences().getLong(key, def)
    @JvmStatic @JvmOverloads fun getLong2(key: String, def: Long = 0L): Long = getLong(key, def)
    @JvmStatic fun getFloat2(key: String, def: Float): Float = getPreferences().getFloat(key, def)
    @JvmStatic fun getString(key: String): String = getString(key, "") ?: ""
    @JvmStatic fun getString(key: String, def: String?): String? = getPreferences().getString(key, def)
    @JvmStatic @JvmOverloads fun getString2(key: String, def: String = ""): String = getString(key, def) ?: def
    @JvmStatic fun getStringOrDefault(key: String, def: String?): String = getString(key, def) ?: ""

    @JvmStatic fun putInt(key: String, value: Int) = edit { putInt(key, value) }
    @JvmStatic fun putInt2(key: String, value: Int) = putInt(key, value)
    @JvmStatic fun putBoolean(key: String, value: Boolean) = edit { putBoolean(key, value) }
    @JvmStatic fun putBoolean2(key: String, value: Boolean) = putBoolean(key, value)
    @JvmStatic fun putLong(key: String, value: Long) = edit { putLong(key, value) }
    @JvmStatic fun putLong2(key: String, value: Long) = putLong(key, value)
    @JvmStatic fun putString(key: String, value: String?) = edit { putString(key, value) }
    @JvmStatic fun putString2(key: String, value: String?) = putString(key, value)
    @JvmStatic fun remove2(key: String) = edit { remove(key) }

    /** Plain values are stored as they are; any other value as its Java serialization in Base64. */
    @JvmStatic fun putSerializable(key: String, value: Serializable?) = edit {
        when (value) {
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            is String, null -> putString(key, value as String?)
            else -> putString(key, ByteArrayOutputStream().also { ObjectOutputStream(it).use { out -> out.writeObject(value) } }
                .toByteArray().let { Base64.encodeToString(it, Base64.NO_WRAP) })
        }
    }

    @JvmStatic fun <T> putSerializableList(key: String, list: List<T>) = putSerializable(key, ArrayList<Any?>(list))

    @Suppress("UNCHECKED_CAST")
    @JvmStatic fun <T> getSerializableList(key: String): ArrayList<T>? = try {
        getString(key, null)?.let { ObjectInputStream(ByteArrayInputStream(Base64.decode(it, Base64.NO_WRAP))).use { i -> i.readObject() } as ArrayList<T> }
    } catch (e: Exception) {
        null
    }

    @JvmStatic fun getStringList(key: String): List<String>? = getSerializableList(key)
}

/** The same store under the names some callers import. */
typealias PreferenceUtils = AudioPreferences
typealias SpUtils = AudioPreferences
typealias PlayerPreferences = AudioPreferences
