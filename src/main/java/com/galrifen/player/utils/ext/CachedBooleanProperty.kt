/*
 * Property delegate that passes every read and write straight to AudioPreferences under a fixed
 * key, returning the given default on read when nothing is stored.
 */
package com.galrifen.player.utils.ext

import com.galrifen.pl.base.utils.AudioPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CachedBooleanProperty(
    private val key: String,
    private val defaultValue: Boolean
) : ReadWriteProperty<Any, Boolean> {

    override fun getValue(thisRef: Any, property: KProperty<*>) =
        AudioPreferences.getBoolean2(key, defaultValue)

    override fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        AudioPreferences.putBoolean2(key, value)
    }
}
