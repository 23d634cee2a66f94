/*
 * Defines the Room database over nine entities at schema version 11 and builds its single
 * instance, named media_data_database, in the companion object. Ten migrations form a chain from
 * version 1 to 11. Room applies them in sequence from the version found on disk, so a database at
 * version 4 runs 4 to 5 and each later step up to 10 to 11. No destructive fallback is registered,
 * so a stored version with no path to 11 makes opening fail. DAOs are obtained from
 * databaseInstance, as CollectionPlaylistCache does.
 */
package com.galrifen.md.database

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.galrifen.bs.AppGlobals
import com.galrifen.md.database.dao.AudioDao
import com.galrifen.md.database.dao.AudioHistoryDao
import com.galrifen.md.database.dao.EmptyDao
import com.galrifen.md.database.dao.IgnorePathDao
import com.galrifen.md.database.dao.Mp3ConvertDao
import com.galrifen.md.database.dao.PlaylistDao
import com.galrifen.md.database.dao.VideoDao
import com.galrifen.md.database.dao.VideoHistoryDao
import com.galrifen.md.database.entity.IgnorePath
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.audio.AudioHistoryInfo
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.database.entity.audio.Mp3ConvertInfo
import com.galrifen.md.database.entity.video.VideoCollectionInfo
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo

/**
 * Raising version needs a matching Migration registered on the builder below, and the tables the
 * migrations produce must match these entities, because Room validates the schema when it opens
 * the database.
 */
@Database(
    entities = [
        VideoInfo::class,
        VideoHistoryInfo::class,
        VideoCollectionInfo::class,
        Playlist::class,
        PlaylistCrossRef::class,
        AudioInfo::class,
        AudioHistoryInfo::class,
        Mp3ConvertInfo::class,
        IgnorePath::class,
    ],
    version = 11
)
abstract class MediaDatabase : RoomDatabase() {

    abstract fun videoInfoDao(): VideoDao

    abstract fun historyVideoInfoDao(): VideoHistoryDao

    abstract fun collectionVideoInfoDao(): EmptyDao

    abstract fun videoPlaylistDao(): PlaylistDao

    abstract fun historyAudioInfoDao(): AudioHistoryDao

    abstract fun audioInfoDao(): AudioDao

    abstract fun mp3ConvertInfoDao(): Mp3ConvertDao

    abstract fun ignorePathDao(): IgnorePathDao

    companion object {
        /**
         * Nullable and assignable from outside, so any reader has to handle the case where no
         * provider has been set.
         */
        var videoConfigProvider: (() -> com.galrifen.md.publish.XMediaConfig.VideoConfig)? = null
        /**
         * Adds playlists: a playlist table and a join table whose composite key (playlistId,
         * videoId) stores each video at most once per playlist; deleting a playlist or a
         * video_info row cascades to its join rows.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `video_play_list` (" +
                            "`id` TEXT NOT NULL, " +
                            "`name` TEXT NOT NULL, " +
                            "`cover` TEXT NOT NULL, " +
                            "`dateAdd` INTEGER NOT NULL, " +
                            "`sortType` INTEGER NOT NULL, " +
                            "`is_desc` INTEGER NOT NULL, " +
                            "`last_play_video_id` TEXT, " +
                            "PRIMARY KEY(`id`)" +
                            ")"
                )

                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `playlist_video_cross_ref` (`playlistId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `addDate` INTEGER NOT NULL, `playOrder` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `videoId`), FOREIGN KEY(`playlistId`) REFERENCES `video_play_list`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`videoId`) REFERENCES `video_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                )

                // One index per foreign-key column of the join table, so lookups and cascades by
                // either id avoid full scans.
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_playlistId` ON `playlist_video_cross_ref` (`playlistId`)"
                )

                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_videoId` ON `playlist_video_cross_ref` (`videoId`)"
                )
            }
        }

        /**
         * Adds the audio tables, extends playlists with a type and a description, and rebuilds the
         * join table.
         */
        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `audio_info` (" +
                            "`id` TEXT NOT NULL, " +
                            "`duration_time` INTEGER NOT NULL, " +
                            "`parent_folder` TEXT, " +
                            "`date_modify` INTEGER NOT NULL, " +
                            "`size` INTEGER NOT NULL, " +
                            "`mime_type` TEXT, " +
                            "`is_external_sd` INTEGER NOT NULL, " +
                            "`is_new` INTEGER NOT NULL, " +
                            "`is_hidden` INTEGER NOT NULL, " +
                            "`artist` TEXT, " +
                            "`artist_id` INTEGER NOT NULL, " +
                            "`album` TEXT, " +
                            "`album_id` INTEGER NOT NULL, " +
                            "`path` TEXT, " +
                            "`title` TEXT, " +
                            "`media_id` TEXT, " +
                            "`ext` TEXT, " +
                            "PRIMARY KEY(`id`))"
                )

                // Two indexes on audio_info, one for path and one for parent_folder lookups.
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_audio_info_path` ON `audio_info` (`path`)"
                )

                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_audio_info_parent_folder` ON `audio_info` (`parent_folder`)"
                )

                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `audio_folder_info` (" +
                            "`id` TEXT NOT NULL, " +
                            "`audio_count` INTEGER NOT NULL, " +
                            "`path` TEXT, " +
                            "PRIMARY KEY(`id`))"
                )

                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `audio_history_info` (" +
                            "`audioId` TEXT NOT NULL, " +
                            "`play_time` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`audioId`)" +
                            ")"
                )

                // Each audioId appears once, and deleting its audio_info row cascades to the
                // conversion row.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `mp3_convert_info` (" +
                            "`videoId` TEXT NOT NULL, " +
                            "`audioId` TEXT NOT NULL, " +
                            "`addDate` INTEGER NOT NULL, " +
                            "PRIMARY KEY(`audioId`), " +
                            "FOREIGN KEY(`audioId`) REFERENCES `audio_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE " +
                            ")"
                )

                // Existing playlists read file_type 0 from the default and description NULL.
                database.execSQL("ALTER TABLE video_play_list ADD COLUMN  file_type INTEGER DEFAULT 0")
                database.execSQL("ALTER TABLE video_play_list ADD COLUMN  description TEXT")

                // SQLite cannot drop a foreign key with ALTER TABLE, so the join table is rebuilt
                // without the videoId reference to video_info: rename, recreate, copy, drop. After
                // this, videoId can hold ids that are not in video_info.
                database.execSQL("ALTER TABLE playlist_video_cross_ref RENAME TO  `playlist_video_cross_ref_old`")
                // Indexes follow a renamed table and keep their names, so they are dropped first;
                // otherwise the CREATE INDEX IF NOT EXISTS calls below would find those names and
                // create nothing.
                database.execSQL("DROP INDEX `index_playlist_video_cross_ref_playlistId`")
                database.execSQL("DROP INDEX `index_playlist_video_cross_ref_videoId`")
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `playlist_video_cross_ref` (`playlistId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `addDate` INTEGER NOT NULL, `playOrder` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `videoId`), FOREIGN KEY(`playlistId`) REFERENCES `video_play_list`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_playlistId` ON `playlist_video_cross_ref` (`playlistId`)"
                )
                database.execSQL(
                    "CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_videoId` ON `playlist_video_cross_ref` (`videoId`)"
                )
                // Copies every row into the new table; it only drops a constraint, so each row
                // that fit the old table also fits the new one.
                database.execSQL("INSERT INTO playlist_video_cross_ref (`playlistId`, `videoId`, `addDate`, `playOrder`) SELECT `playlistId`, `videoId`, `addDate`, `playOrder` FROM `playlist_video_cross_ref_old`")

                // Dropped only after the copy has completed.
                database.execSQL("DROP TABLE `playlist_video_cross_ref_old`")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite needs a default to add a NOT NULL column, so existing rows in both tables
                // get 0.
                database.execSQL("ALTER TABLE audio_info ADD COLUMN no_meida INTEGER NOT NULL DEFAULT 0")
                database.execSQL("ALTER TABLE video_info ADD COLUMN no_meida INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing history rows get NULL for the new column.
                database.execSQL("ALTER TABLE video_history_info ADD COLUMN position_key_value TEXT")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // DROP TABLE without IF EXISTS throws if either table is absent, which aborts the
                // upgrade.
                database.execSQL("DROP TABLE `audio_folder_info`")
                database.execSQL("DROP TABLE `video_folder_info`")
            }
        }

        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // path is the primary key, so each path can be stored only once.
                database.execSQL(
                    "CREATE TABLE IF NOT EXISTS `ignore_path` (`path` TEXT NOT NULL, `path_type` INTEGER NOT NULL, `add_date` INTEGER NOT NULL, PRIMARY KEY(`path`))"
                )
            }
        }

        private val MIGRATION_7_8 = object : Migration(7, 8) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing audio rows get 0, the same default as the version 4 columns.
                database.execSQL("ALTER TABLE audio_info ADD COLUMN is_load_detail INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Read once so both tables share one timestamp: a migration run at time T gives
                // every existing video and audio row insert_time T, and that value becomes a
                // literal in the column default.
                val currentTime = System.currentTimeMillis()
                // The default of 1 keeps every existing history row enabled.
                database.execSQL("ALTER TABLE video_history_info ADD COLUMN is_enable INTEGER NOT NULL DEFAULT 1")
                database.execSQL("ALTER TABLE video_info ADD COLUMN insert_time INTEGER NOT NULL DEFAULT ${currentTime}")
                database.execSQL("ALTER TABLE audio_info ADD COLUMN insert_time INTEGER NOT NULL DEFAULT ${currentTime}")
            }
        }

        /**
         * Only video_info is updated; audio_info rows keep their is_new values.
         */
        private val MIGRATION_9_10 = object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 屏蔽掉 NEW Tag
                database.execSQL("UPDATE video_info SET is_new = 0")
            }
        }

        /**
         * All five new history columns are nullable, so existing rows read NULL; the bottom factor
         * is REAL, the others INTEGER or TEXT.
         */
        private val MIGRATION_10_11 = object : Migration(10, 11) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // 支持自定义字幕样式
                database.execSQL("ALTER TABLE video_history_info ADD COLUMN subbtitle_background_color INTEGER")
                database.execSQL("ALTER TABLE video_history_info ADD COLUMN subbtitle_text_alignment INTEGER")
                database.execSQL("ALTER TABLE video_history_info ADD COLUMN subbtitle_text_position INTEGER")
                database.execSQL("ALTER TABLE video_history_info ADD COLUMN subbtitle_bottom_factor REAL")
                database.execSQL("ALTER TABLE video_history_info ADD COLUMN common_ext TEXT")
            }
        }

        /**
         * Built when the companion is first accessed, using AppGlobals.context, so that context
         * must already be set. Each migration is registered on its own; Room selects them by start
         * and end version, not by the order of these calls.
         */
        val databaseInstance: MediaDatabase = Room.databaseBuilder(AppGlobals.context, MediaDatabase::class.java, "media_data_database")
            .addMigrations(MIGRATION_1_2)
            .addMigrations(MIGRATION_2_3)
            .addMigrations(MIGRATION_3_4)
            .addMigrations(MIGRATION_4_5)
            .addMigrations(MIGRATION_5_6)
            .addMigrations(MIGRATION_6_7)
            .addMigrations(MIGRATION_7_8)
            .addMigrations(MIGRATION_8_9)
            .addMigrations(MIGRATION_9_10)
            .addMigrations(MIGRATION_10_11)
            .build()
    }
}
