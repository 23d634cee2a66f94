/*
 * Creates a new NotWatchedVideoListLiveData on each invocation.
 */
package com.galrifen.md.datamanager.impl

internal object NotWatchedVideoListFactory : () -> NotWatchedVideoListLiveData {
    override fun invoke() = NotWatchedVideoListLiveData()
}
