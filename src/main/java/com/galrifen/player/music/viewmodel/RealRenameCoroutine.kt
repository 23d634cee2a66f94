package com.galrifen.player.music.viewmodel

import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.publish.AudioPlayerHost
import com.galrifen.md.database.entity.FileInfo
import com.galrifen.md.database.entity.audio.AudioInfo

// Tells the audio player module about a renamed audio file.
suspend fun RealRenameCoroutine(
    audioDirInfo: FileInfo,
    audioInfo: AudioInfo?,
    name: String
) {
    // A null directory path or audio path is sent as an empty string.
    c.r0(AudioPlayerHost::class.java)
        .saveAudioInfo(audioDirInfo.path ?: "", audioInfo?.path ?: "", name)

}
