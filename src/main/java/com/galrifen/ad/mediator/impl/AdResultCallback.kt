/*
 * Hands one adapter result back to AdLoaderParallel: it caches a non-null ad at its index with an
 * elapsedRealtime timestamp and resumes the suspended loadTask with whether an ad arrived.
 */
package com.galrifen.ad.mediator.impl

import android.os.SystemClock
import com.galrifen.ad.mediator.publish.adobject.AdObject
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class AdResultCallback(
    val continuation: CancellableContinuation<Boolean>,
    val loader: AdLoaderParallel,
    tag: String,
    val index: Int
) : (AdObject?) -> Unit {

    override fun invoke(adObject: AdObject?) {
        // Deleted before resuming so loadTask sees only the other pending indexes.
        loader.loadingIndexes.delete(index)
        if (adObject != null) {
            val cache = loader.cachedAds
            val startTime = SystemClock.elapsedRealtime()
            cache.put(index, Pair(adObject, startTime))
        }
        try {
            continuation.resume(adObject != null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
