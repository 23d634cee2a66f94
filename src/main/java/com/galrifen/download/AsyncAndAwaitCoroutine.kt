/*
 * Runs every DownloadThread's download() concurrently in the calling scope and reports whether all
 * of them returned true.
 */
package com.galrifen.download

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal suspend fun CoroutineScope.asyncAndAwait(threads: MutableList<DownloadThread>): Boolean {
    // awaitAll fails as soon as any download throws. An empty list yields true, because all() on
    // no elements is true.
    return awaitAll(*threads.map {
        async {
            it.download()
        }
    }.toTypedArray()).all { it == true }
}
