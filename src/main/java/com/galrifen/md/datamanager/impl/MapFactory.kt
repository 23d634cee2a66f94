/*
 * The shared ZERO and ONE instances each return a fresh, empty LinkedHashMap with String keys on
 * every invoke.
 */
package com.galrifen.md.datamanager.impl

class MapFactory private constructor(private val index: Int) : kotlin.Function0<LinkedHashMap<String, Any>> {

    override fun invoke(): LinkedHashMap<String, Any> = LinkedHashMap<String, Any>()

    companion object {
        val ZERO = MapFactory(0)

        val ONE = MapFactory(1)

    }

}
