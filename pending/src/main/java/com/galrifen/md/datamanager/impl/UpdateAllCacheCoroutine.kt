package com.galrifen.md.datamanager.impl

// Reloads every cached list that is still observed.
internal fun AudioDataManager.updateAllCache() {
    if (allAudioLiveData.hasObservers()) {
        loadAllAudio()
    }
    if (folderListLiveData.hasObservers()) {
        launchTimedUpdate()
    }
    if (playlistList.hasObservers()) {
        loadPlaylists()
    }
    // Keyed maps reload every key they hold, with no observer check; a playlist key leaves its map
    // once its last observer is gone.
    playlistVideoListMap.forEach { (playlistId, _) ->
        loadPlaylistVideoList(playlistId)
    }
    if (albumListLiveData.hasObservers()) {
        startScan()
    }
    historyList.let {
        if (it.hasObservers()) {
            startHistoryLoad()
        }
    }
    folderAudioListMap.forEach {
        loadMultiFolderAudio(it.key)
    }
    albumAudioListMap.forEach {
        loadAlbumAudio(it.key)
    }
    artistAudioListMap.forEach {
        loadArtistAudio(it.key)
    }
}
