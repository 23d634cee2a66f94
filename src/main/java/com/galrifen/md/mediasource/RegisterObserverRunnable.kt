/*
 * Registers a VideoMediaObserver for the video content URI, including descendant URIs, and stores
 * it in the source's contentObservers list.
 */
package com.galrifen.md.mediasource

import android.os.Handler
import com.galrifen.bs.CommonEnv

class RegisterObserverRunnable(
    private val videoSource: MediaVideoSource,
    private val refreshRunnable: MediaVideoSource.RefreshRunnable
) : Runnable {

    override fun run() {
        val contentResolver = CommonEnv.getContext().contentResolver
        val videoContentUri = videoSource.getVideoContentUri()
        // The no-argument Handler binds to the calling thread's looper, so run must execute on a
        // thread that has one.
        val videoMediaObserver = VideoMediaObserver(refreshRunnable, Handler())
        videoSource.contentObservers.add(videoMediaObserver)
        contentResolver.registerContentObserver(videoContentUri, true, videoMediaObserver)
    }
}
