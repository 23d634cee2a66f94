package com.galrifen.pl.ui.history

import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The player's Room database at schema version 11; PlayerVideoDatabase_Impl builds the tables and the DAOs.
 */
abstract class PlayerVideoDatabase : RoomDatabase() {
    abstract fun getLanguageModelDao(): LanguageModelDao

    abstract fun getLocalVideoDao(): PlayerVideoInfoDao

    abstract fun getTranslateContentModelDao(): TranslateContentDao

    /**
     * One upgrade step: tables an older file lacks are created, and PlayerVideoInfo columns it lacks are added
     * (NOT NULL ones with 0), so every step ends at the version 11 tables.
     */
    private class SchemaMigration(start: Int, end: Int) : Migration(start, end) {
        override fun migrate(database: SupportSQLiteDatabase) {
            database.execSQL("CREATE TABLE IF NOT EXISTS `PlayerVideoInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
            database.execSQL("CREATE TABLE IF NOT EXISTS `translate_language_model` (`languageCode` TEXT NOT NULL, `languageName` TEXT NOT NULL, `languageLocalName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`languageCode`))")
            database.execSQL("CREATE TABLE IF NOT EXISTS `translate_content_model` (`id` TEXT NOT NULL, `translateLangMap` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            val existing = HashSet<String>()
            database.query("PRAGMA table_info(`PlayerVideoInfo`)").use { c ->
                while (c.moveToNext()) existing.add(c.getString(c.getColumnIndexOrThrow("name")))
            }
            VIDEO_COLUMNS.split(",").map { it.trim().split(" ", limit = 2) }.filter { it[0] !in existing }.forEach {
                val type = if (it[1].endsWith("NOT NULL")) "${it[1]} DEFAULT 0" else it[1]
                database.execSQL("ALTER TABLE `PlayerVideoInfo` ADD COLUMN `${it[0]}` $type")
            }
        }
    }

    companion object {
        private const val VIDEO_COLUMNS = "thumbnail_path TEXT, videoid TEXT, current_pos INTEGER NOT NULL, type INTEGER NOT NULL, " +
            "title TEXT, duration_time INTEGER NOT NULL, play_time INTEGER NOT NULL, decoder_type INTEGER NOT NULL, " +
            "subbtitle_path TEXT, subbtitle_offset INTEGER NOT NULL, subbtitle_text_size INTEGER NOT NULL, " +
            "subbtitle_color INTEGER NOT NULL, subbtitle_background_color INTEGER NOT NULL, subbtitle_text_alignment INTEGER NOT NULL, " +
            "subbtitle_text_position INTEGER NOT NULL, subbtitle_bottom_factor REAL NOT NULL, common_ext TEXT, " +
            "selectedSubtitleIdOrPath TEXT, video_mode INTEGER NOT NULL, site_info TEXT, page_url TEXT, parse_fid TEXT, " +
            "referrer TEXT, header TEXT, audio_track_id TEXT"

        @JvmField val MIGRATION_1_2: Migration = SchemaMigration(1, 2)
        @JvmField val MIGRATION_2_3: Migration = SchemaMigration(2, 3)
        @JvmField val MIGRATION_3_4: Migration = SchemaMigration(3, 4)
        @JvmField val MIGRATION_4_5: Migration = SchemaMigration(4, 5)
        @JvmField val MIGRATION_5_6: Migration = SchemaMigration(5, 6)
        @JvmField val MIGRATION_6_7: Migration = SchemaMigration(6, 7)
        @JvmField val MIGRATION_7_8: Migration = SchemaMigration(7, 8)
        @JvmField val MIGRATION_8_9: Migration = SchemaMigration(8, 9)
        @JvmField val MIGRATION_9_10: Migration = SchemaMigration(9, 10)
        @JvmField val MIGRATION_10_11: Migration = SchemaMigration(10, 11)
    }
}
