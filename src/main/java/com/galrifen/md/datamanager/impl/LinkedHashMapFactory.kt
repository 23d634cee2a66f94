/*
 * The shared ZERO and ONE instances each return a fresh, empty LinkedHashMap on every invoke.
 */
package com.galrifen.md.datamanager.impl

class LinkedHashMapFactory private constructor(private val index: Int) : kotlin.Function0<LinkedHashMap<*, *>> {

    override fun invoke(): LinkedHashMap<*, *> = LinkedHashMap<Any, Any>()

    companion object {
        val ZERO = LinkedHashMapFactory(0)

        val ONE = LinkedHashMapFactory(1)

    }

}
