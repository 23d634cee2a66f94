/*
 * Adds the videos to the collection when the receiver flag is true, and removes them when it is
 * false. It then calls CollectionDispatchCoroutine with the same videos and callback on the main
 * dispatcher.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun Ref.BooleanRef.CollectionUpdate(
    videos: List<VideoInfo>,
    callback: (Any?) -> Unit
) {
    // When adding, ids come from collectionInfo, so a video with null collectionInfo throws here.
    if (element) {
        val ids = videos.map {
            it.collectionInfo!!.videoId
        }
        VideoDataManager.addFiles(*ids.toTypedArray())
    } else {
        val ids = videos.map {
            it.id
        }
        VideoDataManager.removeFiles(*ids.toTypedArray())
    }
    withContext(Dispatchers.Main) {
        CollectionDispatchCoroutine(videos, callback)
    }
}
