/*
 * Creates an AudioMediaObserver around the given RefreshRunnable, records it in the source's
 * observers list, and registers it for the source's audio content URI and its descendants.
 */
package com.galrifen.md.mediasource

import android.os.Handler
import com.galrifen.bs.AppGlobals

class MediaObserverRegistrar(
    private val source: MediaStoreAudioSource,
    private val refreshRunnable: MediaStoreAudioSource.RefreshRunnable
) : Runnable {

    override fun run() {
        val contentResolver = AppGlobals.context.contentResolver
        val rootUri = source.getAudioContentUri()

        // Handler() binds to the calling thread's Looper, so run must execute on a thread that has
        // one.
        val mediaObserver = AudioMediaObserver(refreshRunnable, Handler())
        source.observers.add(mediaObserver)

        contentResolver.registerContentObserver(
            rootUri,
            true,
            mediaObserver
        )
    }
}
