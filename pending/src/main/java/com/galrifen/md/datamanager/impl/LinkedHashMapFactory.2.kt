package com.galrifen.md.datamanager.impl

/**
 * Supplies a new insertion-ordered map on every call, typed as Any.
 */
internal object LinkedHashMapFactory: () -> Any {
    override fun invoke() = LinkedHashMap<Any, Any>()
}
