/*
 * Saves the new audio sort order, then reloads the manager's audio lists so they pick up that
 * order, and finally runs the optional callback on the main thread.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.SortType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AudioDataManager.setSortType(sortType: SortType, isDesc: Boolean, callback: (() -> Unit)?) {
    MediaConfig.saveSortOrder(sortType, isDesc, MediaType.AUDIO)
    // 判断之前已加载数据的列表，然后更新对应数据
    loadAllAudio()
    refreshHistory()
    // Album and artist lists are reloaded only when they already hold items; keyword and folder
    // lists are reloaded for every key.
    for ((key, value) in albumAudioListMap) {
        if (value.value?.isNotEmpty() == true) {
            loadAlbumAudio(key)
        }
    }
    for ((key, value) in artistAudioListMap) {
        if (value.value?.isNotEmpty() == true) {
            loadArtistAudio(key)
        }
    }
    for ((key) in keywordAudioListMap) {
        loadKeywordAudio(key)
    }
    for ((key) in folderAudioListMap) {
        loadMultiFolderAudio(key)
    }
    withContext(Dispatchers.Main) { callback?.invoke() }
}
