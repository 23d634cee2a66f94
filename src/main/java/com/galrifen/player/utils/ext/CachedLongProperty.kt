/*
 * Property delegate for a Long kept in AudioPreferences under a fixed key; each get and set goes
 * directly to the preferences.
 */
package com.galrifen.player.utils.ext

import com.galrifen.pl.base.utils.AudioPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachedLongProperty(private val key: String) : ReadWriteProperty<Any, Long> {

    override fun getValue(thisRef: Any, property: KProperty<*>): Long =
        AudioPreferences.getLong2(key)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Long) {
        AudioPreferences.putLong2(key, value)
    }
}
