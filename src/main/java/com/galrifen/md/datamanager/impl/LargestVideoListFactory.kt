/*
 * Each invocation creates a fresh LargestVideoListLiveData, typed only as Any.
 */
package com.galrifen.md.datamanager.impl

internal object LargestVideoListFactory: () -> Any {
    override fun invoke() = LargestVideoListLiveData()
}
