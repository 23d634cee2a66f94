/*
 * Clears Glide's disk cache on the calling background thread, then its memory cache on the main
 * thread, using the target view's context.
 */
package com.galrifen.player.utils

import com.bumptech.glide.Glide
import com.bumptech.glide.util.Util
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GlideCacheClearTask(private val target: ImageLoadUtil.BitmapCheckTarget) {
    suspend fun clearCache() {
        val glide = Glide.get(target.imageView.context)
        if (!Util.isOnBackgroundThread()) {
            throw IllegalArgumentException(
                "You must call this method on a background thread"
            )
        }
        glide.clearDiskCache()
        // Glide requires memory clearing on the main thread.
        withContext(Dispatchers.Main) {
            glide.clearMemory()

        }
    }
}
