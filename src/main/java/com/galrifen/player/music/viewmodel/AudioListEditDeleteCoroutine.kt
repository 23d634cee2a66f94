package com.galrifen.player.music.viewmodel

import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.publish.AudioPlayerHost
import com.galrifen.player.music.data.entity.UIAudioInfo

// Hands the deleted audio entries (media id, path) to the audio player module.
suspend fun AudioListEditDeleteCoroutine(data: List<UIAudioInfo>) {
    // Every entry needs audioInfo and path. A missing or non-numeric mediaId is sent as 0L.
    c.r0(AudioPlayerHost::class.java).saveAudioEntries(data.map { Pair(it.audioInfo!!.mediaId?.toLongOrNull() ?: 0L, it.audioInfo!!.path!!) })
}
