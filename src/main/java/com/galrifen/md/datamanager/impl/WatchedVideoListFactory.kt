/*
 * Each invocation creates a fresh WatchedVideoListLiveData, typed only as Any.
 */
package com.galrifen.md.datamanager.impl

internal object WatchedVideoListFactory: () -> Any {
    override fun invoke() = WatchedVideoListLiveData()
}
