/*
 * Callback for a media store video result: when the result has a non-empty media id, it launches a
 * coroutine on the media scope that stores that id on the video row with the path given at
 * construction.
 */
package com.galrifen.md.repository

import com.galrifen.media.MediaScope
import com.galrifen.md.database.VideoRepository as VideoDataRepository
import com.galrifen.md.mediasource.MediaVideoSource
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class EntryCoroutineLauncher(
    repo: VideoRepository,
    ref: Ref.ObjectRef<*>,
    val path: String,
    name: String,
    flag: Boolean
) : Function1<MediaVideoSource.MediaVideoData, Unit> {
    override fun invoke(result: MediaVideoSource.MediaVideoData) {
        val mediaId = result.mediaId
        if (!mediaId.isNullOrEmpty()) {
            MediaScope.scope.launch {
                VideoDataRepository.videoProxy.updateMediaIdByPath(mediaId, path)
            }
        }
    }
}
