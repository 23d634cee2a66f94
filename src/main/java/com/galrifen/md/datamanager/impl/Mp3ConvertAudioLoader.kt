/*
 * Pairs each recorded mp3 conversion's audio with its source video and posts the whole list to
 * audioVideoLiveData.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.AudioRepository
import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.video.VideoInfo

suspend fun AudioDataManager.loadMp3ConvertAudioInfos() {
    val list = mutableListOf<Pair<AudioInfo, VideoInfo?>>()
    val mp3ConvertRecords = AudioRepository.mp3ConvertDaoWrapper.findAll()
    if (!mp3ConvertRecords.isNullOrEmpty()) {
        for (record in mp3ConvertRecords) {
            // Records whose audio is not found are dropped; a missing video still keeps the pair,
            // with null as the second item.
            repository.getAudioById(record.audioId)?.let { audioInfo ->
                val videoInfo = VideoRepository.videoProxy.findById(record.videoId)
                list.add(Pair(audioInfo, videoInfo))
            }
        }
    }
    // This posts even when there are no records, so observers receive an empty list.
    audioVideoLiveData.postValue(list)
}
