/*
 * Turns each song into a (media id, path) pair and saves the pairs through AudioPlayerHost.
 */
package com.galrifen.player.music.ui.fragment

import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.publish.AudioPlayerHost
import com.galrifen.md.database.entity.audio.AudioInfo

class DeleteFilesCoroutine(private val audioList: List<AudioInfo>) {
    suspend fun run() {
        val host = c.r0(AudioPlayerHost::class.java)
        val audioDataList = audioList.map {
            // A missing or non-numeric mediaId becomes 0: "42" gives 42 and "abc" gives 0. A null
            // path throws.
            Pair(it.mediaId?.toLongOrNull() ?: 0L, it.path!!)
        }
        host.saveAudioEntries(audioDataList)
    }

}
