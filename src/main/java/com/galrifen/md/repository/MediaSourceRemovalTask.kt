/*
 * Writes the media id of each media store audio entry, taken from the second half of the
 * referenced pair, onto the audio row with the same path; entries with a null id are skipped.
 */
package com.galrifen.md.repository

import com.galrifen.md.database.AudioRepository
import com.galrifen.md.mediasource.MediaStoreAudioSource
import kotlin.jvm.internal.Ref

class MediaSourceRemovalTask(
    private val ref: Ref.ObjectRef<Pair<*, List<MediaStoreAudioSource.MediaAudioData>>>
) : Runnable {
    override fun run() {
        for (mediaData in ref.element.second) {
            mediaData.mediaId?.let {
                AudioRepository.audioInfoDaoWrapper.updateMediaId(it, mediaData.path)
            }
        }
    }
}
