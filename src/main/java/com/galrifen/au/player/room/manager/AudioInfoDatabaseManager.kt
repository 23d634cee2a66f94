package com.galrifen.au.player.room.manager

import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.room.dao.AudioInfoDao

class AudioInfoDatabaseManager : AudioInfoDao {
    /**
     * dao is read from ApiServer once, when the singleton is first created.
     */
    var dao = AudioDatabaseManager.getInstance().dao

    companion object {
        /**
         * lazy() synchronizes by default, so only one instance is created across threads.
         */
        private val instanceLazy = lazy { AudioInfoDatabaseManager() }
        fun getInstance(): AudioInfoDatabaseManager {
            return instanceLazy.value
        }
    }

    override suspend fun findByPath(path: String): AudioInfoBean? {
        return dao.findByPath(path)
    }

    override suspend fun deleteAudio(audioInfo: AudioInfoBean): Int {
        return dao.deleteAudio(audioInfo)
    }

    override suspend fun getAllAudios(): List<AudioInfoBean> {
        return dao.getAllAudios()
    }

    override suspend fun insertAll(audioInfoList: List<AudioInfoBean>): List<Long> {
        // the last item gets order 1, the first item the highest
        var order = 0L
        // With three items, index 2 gets 1, index 1 gets 2 and index 0 gets 3.
        for (index in (0 until audioInfoList.size).reversed()) {
            audioInfoList[index]?.apply {
                audioOrder = ++order
            }
        }
        return dao.insertAll(audioInfoList)
    }

    suspend fun updateAudioInfoBeanPath(oldPath: String, newPath: String, newTitle: String) {
        val bean = dao.findByPath(oldPath)
        // An unknown old path does nothing and inserts no row.
        bean?.run {
            path = newPath
            title = newTitle
            dao.updateAudio(this)
        }
    }

    /**
     * Saves each bean's media id onto the stored row at the same location (path); a path with no
     * stored row is skipped. The caller passes the other values empty.
     */
    suspend fun saveAudioInfoAsyncFromLocation(list: List<AudioInfoBean>, from: String, referer: String, title: String, position: Long) {
        list.forEach { bean ->
            dao.findByPath(bean.path)?.let {
                it.mediaId = bean.mediaId
                dao.updateAudio(it)
            }
        }
    }

    override suspend fun deleteAll() {
        return dao.deleteAll()
    }

    override suspend fun insertAudio(audioBean: AudioInfoBean): Long {
        // takes the highest order already stored
        var order = 0L
        dao.getAllAudios().let {
            for (index in it.indices) {
                val song = it[index]
                if (song.audioOrder >= order) {
                    order = song.audioOrder
                }
            }
        }

        // If the table is empty, the new bean gets order 1. Otherwise it gets one more than the
        // current highest row.
        audioBean.audioOrder = order + 1
        return dao.insertAudio(audioBean)
    }

    override suspend fun findById(id: String): AudioInfoBean? {
        return dao.findById(id)
    }

    override suspend fun updateAudio(audioBean: AudioInfoBean): Int {
        return dao.updateAudio(audioBean)
    }

    override fun findByIdSync(audioId: String): AudioInfoBean? {
        return dao.findByIdSync(audioId)
    }
}
