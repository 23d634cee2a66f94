package com.galrifen.au.player.room.manager

import androidx.room.Room
import com.galrifen.au.player.room.dao.AudioHistoryDao
import com.galrifen.au.player.room.dao.AudioInfoDao
import com.galrifen.au.player.room.database.AudioDatabase
import com.galrifen.bs.AppGlobals

/**
 * Opens the music player's database (play queue and history) once and hands out its daos.
 */
class AudioDatabaseManager private constructor() {
    private val database: AudioDatabase = Room.databaseBuilder(AppGlobals.getContext(), AudioDatabase::class.java, "audio_database")
        .addMigrations(AudioDatabase.MIGRATION_1_2, AudioDatabase.MIGRATION_2_3, AudioDatabase.MIGRATION_3_4,
            AudioDatabase.MIGRATION_3_5, AudioDatabase.MIGRATION_4_5, AudioDatabase.MIGRATION_5_6)
        .build()

    val dao: AudioInfoDao get() = database.audioInfoDao

    val historyDao: AudioHistoryDao get() = database.audioHistoryDao

    companion object {
        private val holder by lazy { AudioDatabaseManager() }

        @JvmStatic
        fun getInstance(): AudioDatabaseManager = holder
    }
}
