/*
 * Collects stored audio ids for a list of path pairs and passes them to
 * DeleteAudioHistoryCoroutine, launched on MediaScope's scope so run returns first.
 */
package com.galrifen.au.player.manager

import com.galrifen.media.MediaScope
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.DeleteAudioHistoryCoroutine
import kotlinx.coroutines.launch

class DeleteAudioHistoryAction {
    private var audioPaths: MutableList<Pair<*, String>>

    constructor(audioPaths: MutableList<Pair<*, String>>) {
        this.audioPaths = audioPaths
    }

    fun run() {
        val size = audioPaths.size
        var audioIds = mutableListOf<String>()
        for (i in 0 until size) {
            // Only each pair's second element is read, as the path.
            val dir = audioPaths[i].second
            val audioInfo = AudioDataManager.queryAudioByPath(dir)
            // Paths with no stored audio are skipped, so the id array may be shorter than the
            // input.
            audioInfo?.let {
                audioIds.add(it.id)
            }
        }
        val audioIdArray = audioIds.toTypedArray()
        MediaScope.scope.launch { DeleteAudioHistoryCoroutine(audioIdArray)() }

    }
}
