/*
 * Loads one artist's audio list and publishes it through AudioDataManager, with REFRESHING and
 * DONE status posts for that artist around the query.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.constant.AudioQueryCondition
import com.galrifen.md.constant.RefreshStatus

class AsyncArtistAudioListCoroutine(private val artist: String) {

    fun run() {
        AudioDataManager.apply {
            getArtistAudioStatus(artist).postValue(RefreshStatus.REFRESHING)
            val results = repository.queryAudioInfoList(
                AudioQueryCondition(
                    AudioQueryCondition.AudioQueryType.ARTIST,
                    audioSortType,
                    isAudioEnabled(),
                    artist = artist
                ), true
            )
            // getOrPut creates and stores the artist's LiveData on first use, so results always
            // have a holder to post to.
            artistAudioListMap.getOrPut(artist) {
                ArtistAudioLiveData(artist)
            }.postValue(results)
            getArtistAudioStatus(artist).postValue(RefreshStatus.DONE)
        }
    }
}
