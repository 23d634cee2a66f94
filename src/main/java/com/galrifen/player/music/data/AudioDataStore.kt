/*
 * A process-wide holder, reached through a lazily built companion instance. It exposes the MP3
 * conversion DAO, fetched at construction, and an untyped live data that is created on first read.
 */
package com.galrifen.player.music.data

import androidx.lifecycle.MutableLiveData
import com.galrifen.player.music.data.dao.Mp3ConvertDao
import com.galrifen.player.room.manager.DatabaseManager

class AudioDataStore {

    val lazyLiveData: MutableLiveData<Any?> by lazy(LiveDataFactory.instance)

    val mp3ConvertDao: Mp3ConvertDao

    init {
        // The DAO is fetched once, so the database manager must be usable before instance is first
        // read.
        mp3ConvertDao = DatabaseManager.getInstance().mp3ConvertInfoDao
    }

    companion object {
        /**
         * The default lazy mode is synchronized, so concurrent first reads still build exactly one
         * store.
         */
        val instance by lazy(AudioDataStoreFactory.instance)

    }

    private class AudioDataStoreFactory : () -> AudioDataStore {
        override fun invoke(): AudioDataStore {
            return AudioDataStore()
        }

        companion object {
            val instance = AudioDataStoreFactory()
        }
    }

    private class LiveDataFactory : () -> MutableLiveData<Any?> {
        override fun invoke(): MutableLiveData<Any?> {
            return MutableLiveData();
        }

        companion object {
            val instance = LiveDataFactory();
        }

    }


}
