/*
 * Fetches artists from the repository and posts them to artistListLiveData.
 */
package com.galrifen.md.datamanager.impl

suspend fun AudioDataManager.queryAndNotifyArtistList() {
    val list = AudioDataManager.repository.getArtists()
    artistListLiveData.postValue(list)
}
