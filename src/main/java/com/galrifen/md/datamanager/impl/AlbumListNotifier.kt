/*
 * Fetches albums from the repository and posts them to albumListLiveData.
 */
package com.galrifen.md.datamanager.impl

suspend fun AudioDataManager.queryAndNotifyAlbumList() {
    val list = AudioDataManager.repository.getAlbums()
    albumListLiveData.postValue(list)
}
