/*
 * Rebuilds audio history and collection state. The history and collection caches are reinitialized
 * first, then AudioDataManager reloads both lists.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.CollectionPlaylistCache
import com.galrifen.md.database.AudioRepository

/**
 * 重新初始化音频历史与收藏
 */
class ReInitHistoryOrCollectionCoroutine {

    fun run() {
        AudioRepository.reloadHistoryCache()
        CollectionPlaylistCache.initAudioCollection()
        AudioDataManager.loadHistoryAudioList()
        AudioDataManager.loadCollectionAudioList()
    }
}
