/*
 * Loads one album's audio list from the repository and publishes it, setting that album's status
 * to REFRESHING before the query and to DONE only after the list is posted.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.constant.AudioQueryCondition
import com.galrifen.md.constant.RefreshStatus

suspend fun AudioDataManager.loadAlbumAudioList(albumId: String) {
    getAlbumAudioStatus(albumId).postValue(RefreshStatus.REFRESHING)
    val list = AudioDataManager.repository.queryAudioInfoList(
        AudioQueryCondition(
            type = AudioQueryCondition.AudioQueryType.ALBUM,
            album = albumId,
            sortType = audioSortType,
            isDesc = isAudioEnabled()
        ), true
    )
    // If the map has no entry for this album, getOrPut creates one, so the result is always
    // stored.
    albumAudioListMap.getOrPut(albumId) { AlbumAudioLiveData(albumId) }.postValue(list)
    getAlbumAudioStatus(albumId).postValue(RefreshStatus.DONE)
}
