/*
 * Each invocation creates a fresh VideoSpaceLiveData, typed only as Any.
 */
package com.galrifen.md.datamanager.impl

internal object VideoSpaceLiveDataFactory: () -> Any {
    override fun invoke() = VideoSpaceLiveData()
}
