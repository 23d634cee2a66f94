/*
 * Defines the Room database for video, audio, playlist, play-history and ignored-path records at
 * schema version 11, and hands out one data-access object per record type. createOpenHelper gives
 * Room a delegate that creates or drops the nine data tables, checks the on-disk schema against
 * the expected one, and on every open enables foreign keys and starts invalidation tracking before
 * notifying registered callbacks. The DAO getters share this instance's lock and build each DAO
 * lazily, once, passing the database in. clearAllTables empties all nine tables in one
 * transaction, then checkpoints the write-ahead log and vacuums.
 */
package com.galrifen.md.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galrifen.md.database.dao.AudioDao;
import com.galrifen.md.database.dao.AudioHistoryDao;
import com.galrifen.md.database.dao.AudioHistoryDaoImpl;
import com.galrifen.md.database.dao.AudioInfoDaoImpl;
import com.galrifen.md.database.dao.EmptyDao;
import com.galrifen.md.database.dao.IgnorePathDao;
import com.galrifen.md.database.dao.IgnorePathDaoImpl;
import com.galrifen.md.database.dao.Mp3ConvertDao;
import com.galrifen.md.database.dao.Mp3ConvertDaoImpl;
import com.galrifen.md.database.dao.PlaylistDao;
import com.galrifen.md.database.dao.PlaylistDaoImpl;
import com.galrifen.md.database.dao.VideoCollectionDao;
import com.galrifen.md.database.dao.VideoDao;
import com.galrifen.md.database.dao.VideoHistoryDao;
import com.galrifen.md.database.dao.VideoHistoryDaoImpl;
import com.galrifen.md.database.dao.VideoInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

// Impl class that extends MediaDatabase.

public final class MediaDatabase_Impl extends MediaDatabase {
    /**
     * Cached DAO instances, null until their getter first runs; volatile so a thread taking the
     * unlocked fast path in a getter sees a fully built object written by another thread.
     */
    private volatile AudioDao _audioInfoDao;
    private volatile EmptyDao _collectionVideoInfoDao;
    private volatile AudioHistoryDao _historyAudioInfoDao;
    private volatile VideoHistoryDao _historyVideoInfoDao;
    private volatile IgnorePathDao _ignorePathDao;
    private volatile Mp3ConvertDao _mp3ConvertInfoDao;
    private volatile VideoDao _videoInfoDao;
    private volatile PlaylistDao _videoPlaylistDao;

    /**
     * Room calls this while setting the database up; the helper it returns owns the real SQLite
     * connection, and every schema event is routed through the delegate below.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 11 is the schema version the delegate stands for. The first hash string is the
        // same identity hash that createAllTables writes into room_master_table, so a database
        // created here passes the identity check on later opens.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(11) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Each CREATE statement must keep the same column names, types, NOT NULL flags and
                // keys as the matching map in onValidateSchema; change one without the other and
                // validation reports the table as mismatched on the next open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video_info` (`id` TEXT NOT NULL, `duration_time` INTEGER NOT NULL, `parent_folder` TEXT, `date_modify` INTEGER NOT NULL, `resolution` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `rotation_degrees` INTEGER NOT NULL, `size` INTEGER NOT NULL, `mime_type` TEXT, `is_external_sd` INTEGER NOT NULL, `is_encrpypted` INTEGER, `is_new` INTEGER NOT NULL, `is_load_detail` INTEGER NOT NULL, `audio_path` TEXT, `thumbnail_path` TEXT, `is_hidden` INTEGER NOT NULL, `no_meida` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `media_id` TEXT, `ext` TEXT, `insert_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // Non-unique indexes on path and parent_folder, declared again in the validation
                // index set for video_info; lookups filtered by those columns use them.
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_info_path` ON `video_info` (`path`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_video_info_parent_folder` ON `video_info` (`parent_folder`)");
                // One row per videoId; only current_pos, play_time and is_enable are NOT NULL, so
                // each subtitle, decoder and track field may stay null in a stored row.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video_history_info` (`videoId` TEXT NOT NULL, `current_pos` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, `subbtitle_path` TEXT, `subbtitle_offset` INTEGER, `subbtitle_text_size` INTEGER, `subttitle_color` INTEGER, `subbtitle_background_color` INTEGER, `subbtitle_text_alignment` INTEGER, `subbtitle_text_position` INTEGER, `subbtitle_bottom_factor` REAL, `video_mode` INTEGER, `decoder_type` INTEGER, `select_subtitle_id_or_path` TEXT, `audio_track_id` TEXT, `position_key_value` TEXT, `is_enable` INTEGER NOT NULL, `common_ext` TEXT, PRIMARY KEY(`videoId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video_collection_info` (`videoId` TEXT NOT NULL, `collection_time` INTEGER NOT NULL, PRIMARY KEY(`videoId`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `video_play_list` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `cover` TEXT NOT NULL, `dateAdd` INTEGER NOT NULL, `sortType` INTEGER NOT NULL, `is_desc` INTEGER NOT NULL, `last_play_video_id` TEXT, `file_type` INTEGER, `description` TEXT, PRIMARY KEY(`id`))");
                // Join table between playlists and videos with a composite key, so a given video
                // can sit once in each playlist. Deleting a playlist deletes its rows here through
                // ON DELETE CASCADE, but only while foreign keys are on (see onOpen). videoId has
                // an index but no foreign key.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `playlist_video_cross_ref` (`playlistId` TEXT NOT NULL, `videoId` TEXT NOT NULL, `addDate` INTEGER NOT NULL, `playOrder` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `videoId`), FOREIGN KEY(`playlistId`) REFERENCES `video_play_list`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_playlistId` ON `playlist_video_cross_ref` (`playlistId`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_playlist_video_cross_ref_videoId` ON `playlist_video_cross_ref` (`videoId`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `audio_info` (`id` TEXT NOT NULL, `duration_time` INTEGER NOT NULL, `parent_folder` TEXT, `date_modify` INTEGER NOT NULL, `size` INTEGER NOT NULL, `mime_type` TEXT, `is_external_sd` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_hidden` INTEGER NOT NULL, `artist` TEXT, `artist_id` INTEGER NOT NULL, `album` TEXT, `album_id` INTEGER NOT NULL, `no_meida` INTEGER NOT NULL, `is_load_detail` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `media_id` TEXT, `ext` TEXT, `insert_time` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_info_path` ON `audio_info` (`path`)");
                _db.execSQL("CREATE INDEX IF NOT EXISTS `index_audio_info_parent_folder` ON `audio_info` (`parent_folder`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `audio_history_info` (`audioId` TEXT NOT NULL, `play_time` INTEGER NOT NULL, PRIMARY KEY(`audioId`))");
                // audioId is the primary key and references audio_info, so each audio row has at
                // most one conversion record and deleting that audio row removes it. videoId is
                // not unique, so one video may appear in several records.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `mp3_convert_info` (`videoId` TEXT NOT NULL, `audioId` TEXT NOT NULL, `addDate` INTEGER NOT NULL, PRIMARY KEY(`audioId`), FOREIGN KEY(`audioId`) REFERENCES `audio_info`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ignore_path` (`path` TEXT NOT NULL, `path_type` INTEGER NOT NULL, `add_date` INTEGER NOT NULL, PRIMARY KEY(`path`))");
                // room_master_table holds the schema identity that Room compares on each open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE lets this run again on a database that already has the row,
                // for example after dropAllTables, which leaves room_master_table in place; a
                // plain INSERT would hit the primary key there.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '15115a568ceb54a014a524b769245061')");
            }

            // Used for destructive migration: drops the nine data tables, but not
            // room_master_table, before Room recreates the schema.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `video_info`");
                _db.execSQL("DROP TABLE IF EXISTS `video_history_info`");
                _db.execSQL("DROP TABLE IF EXISTS `video_collection_info`");
                _db.execSQL("DROP TABLE IF EXISTS `video_play_list`");
                _db.execSQL("DROP TABLE IF EXISTS `playlist_video_cross_ref`");
                _db.execSQL("DROP TABLE IF EXISTS `audio_info`");
                _db.execSQL("DROP TABLE IF EXISTS `audio_history_info`");
                _db.execSQL("DROP TABLE IF EXISTS `mp3_convert_info`");
                _db.execSQL("DROP TABLE IF EXISTS `ignore_path`");
                // mCallbacks is null when no callback was registered, so the loop is guarded; each
                // registered callback hears about the drop after all tables are gone.
                List<RoomDatabase.Callback> list = MediaDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : list) {
                        callback.onDestructiveMigration(_db);
                    }
                }
            }

            // Runs only when the database file is first created, after createAllTables, so
            // callbacks here see empty tables.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                List<RoomDatabase.Callback> list = MediaDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : list) {
                        callback.onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // Stores the open connection in the base class before anything else, so
                // invalidation tracking and callbacks below, and later DAO queries, use this
                // connection.
                MediaDatabase_Impl.this.mDatabase = _db;
                // SQLite turns foreign key enforcement off on each new connection, so it is
                // enabled on every open. Without it the two CASCADE keys do nothing: deleting an
                // audio_info row would leave its mp3_convert_info row behind.
                _db.execSQL("PRAGMA foreign_keys = ON");
                // Sets up change tracking on this connection; it follows the mDatabase assignment
                // and precedes the user callbacks so queries run from onOpen are already tracked.
                MediaDatabase_Impl.this.internalInitInvalidationTracker(_db);
                List<RoomDatabase.Callback> list = MediaDatabase_Impl.this.mCallbacks;
                if (list != null) {
                    for (RoomDatabase.Callback callback : list) {
                        callback.onOpen(_db);
                    }
                }
            }

            // Runs before any migration step. This schema declares no FTS tables, which matches
            // the empty shadow-table map in createInvalidationTracker.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected layout of each table, reads the real layout with TableInfo.read,
            // and returns a failure for the first table that differs; tables after it are not
            // checked. Only when all nine match is a success returned.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Map capacity equals the column count of video_info, 23 entries, one per column
                // in its CREATE statement.
                HashMap hashMap = new HashMap(23);
                // Arguments are name, SQL type, NOT NULL, position in the primary key (1 for the
                // single key column, 0 for others) and default value (none).
                hashMap.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap.put("duration_time", new TableInfo.Column("duration_time", "INTEGER", true, 0, null, 1));
                hashMap.put("parent_folder", new TableInfo.Column("parent_folder", "TEXT", false, 0, null, 1));
                hashMap.put("date_modify", new TableInfo.Column("date_modify", "INTEGER", true, 0, null, 1));
                hashMap.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, 1));
                hashMap.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
                hashMap.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
                hashMap.put("rotation_degrees", new TableInfo.Column("rotation_degrees", "INTEGER", true, 0, null, 1));
                hashMap.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                hashMap.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, 1));
                hashMap.put("is_external_sd", new TableInfo.Column("is_external_sd", "INTEGER", true, 0, null, 1));
                hashMap.put("is_encrpypted", new TableInfo.Column("is_encrpypted", "INTEGER", false, 0, null, 1));
                hashMap.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
                hashMap.put("is_load_detail", new TableInfo.Column("is_load_detail", "INTEGER", true, 0, null, 1));
                hashMap.put("audio_path", new TableInfo.Column("audio_path", "TEXT", false, 0, null, 1));
                hashMap.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, 1));
                hashMap.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, 1));
                hashMap.put("no_meida", new TableInfo.Column("no_meida", "INTEGER", true, 0, null, 1));
                hashMap.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                hashMap.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, 1));
                hashMap.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, 1));
                hashMap.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0, null, 1));
                // video_info declares no foreign keys, so its foreign-key set is empty; the second
                // set holds its two indexes.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(2);
                hashSet2.add(new TableInfo.Index("index_video_info_path", false, Arrays.asList("path")));
                hashSet2.add(new TableInfo.Index("index_video_info_parent_folder", false, Arrays.asList("parent_folder")));
                TableInfo tableInfo = new TableInfo("video_info", hashMap, hashSet, hashSet2);
                // Reads what the database file really contains, so a table changed outside these
                // statements is caught here.
                TableInfo tableInfo2 = TableInfo.read(_db, "video_info");
                if (!tableInfo.equals(tableInfo2)) {
                    // The failure message carries the table name, an entity class path and both
                    // layouts, which makes the differing column visible in the error.
                    return new RoomOpenHelper.ValidationResult(false, "video_info(com.heflash.feature.mediadata.database.entity.video.VideoInfo).\n Expected:\n" + tableInfo + "\n" + " Found:\n" + tableInfo2);
                }
                HashMap hashMap2 = new HashMap(18);
                hashMap2.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, 1));
                hashMap2.put("current_pos", new TableInfo.Column("current_pos", "INTEGER", true, 0, null, 1));
                hashMap2.put("play_time", new TableInfo.Column("play_time", "INTEGER", true, 0, null, 1));
                hashMap2.put("subbtitle_path", new TableInfo.Column("subbtitle_path", "TEXT", false, 0, null, 1));
                hashMap2.put("subbtitle_offset", new TableInfo.Column("subbtitle_offset", "INTEGER", false, 0, null, 1));
                hashMap2.put("subbtitle_text_size", new TableInfo.Column("subbtitle_text_size", "INTEGER", false, 0, null, 1));
                hashMap2.put("subttitle_color", new TableInfo.Column("subttitle_color", "INTEGER", false, 0, null, 1));
                hashMap2.put("subbtitle_background_color", new TableInfo.Column("subbtitle_background_color", "INTEGER", false, 0, null, 1));
                hashMap2.put("subbtitle_text_alignment", new TableInfo.Column("subbtitle_text_alignment", "INTEGER", false, 0, null, 1));
                hashMap2.put("subbtitle_text_position", new TableInfo.Column("subbtitle_text_position", "INTEGER", false, 0, null, 1));
                hashMap2.put("subbtitle_bottom_factor", new TableInfo.Column("subbtitle_bottom_factor", "REAL", false, 0, null, 1));
                hashMap2.put("video_mode", new TableInfo.Column("video_mode", "INTEGER", false, 0, null, 1));
                hashMap2.put("decoder_type", new TableInfo.Column("decoder_type", "INTEGER", false, 0, null, 1));
                hashMap2.put("select_subtitle_id_or_path", new TableInfo.Column("select_subtitle_id_or_path", "TEXT", false, 0, null, 1));
                hashMap2.put("audio_track_id", new TableInfo.Column("audio_track_id", "TEXT", false, 0, null, 1));
                hashMap2.put("position_key_value", new TableInfo.Column("position_key_value", "TEXT", false, 0, null, 1));
                hashMap2.put("is_enable", new TableInfo.Column("is_enable", "INTEGER", true, 0, null, 1));
                hashMap2.put("common_ext", new TableInfo.Column("common_ext", "TEXT", false, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                // No foreign keys and no indexes are expected for video_history_info, so both sets
                // are empty.
                TableInfo tableInfo3 = new TableInfo("video_history_info", hashMap2, hashSet3, new HashSet(0));
                TableInfo tableInfo4 = TableInfo.read(_db, "video_history_info");
                if (!tableInfo3.equals(tableInfo4)) {
                    return new RoomOpenHelper.ValidationResult(false, "video_history_info(com.heflash.feature.mediadata.database.entity.video.VideoHistoryInfo).\n Expected:\n" + tableInfo3 + "\n" + " Found:\n" + tableInfo4);
                }
                HashMap hashMap3 = new HashMap(2);
                hashMap3.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 1, null, 1));
                hashMap3.put("collection_time", new TableInfo.Column("collection_time", "INTEGER", true, 0, null, 1));
                HashSet hashSet4 = new HashSet(0);
                // Two columns: videoId as the sole key column and a NOT NULL collection_time.
                TableInfo tableInfo5 = new TableInfo("video_collection_info", hashMap3, hashSet4, new HashSet(0));
                TableInfo tableInfo6 = TableInfo.read(_db, "video_collection_info");
                if (!tableInfo5.equals(tableInfo6)) {
                    return new RoomOpenHelper.ValidationResult(false, "video_collection_info(com.heflash.feature.mediadata.database.entity.video.VideoCollectionInfo).\n Expected:\n" + tableInfo5 + "\n" + " Found:\n" + tableInfo6);
                }
                HashMap hashMap4 = new HashMap(9);
                hashMap4.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap4.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap4.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
                hashMap4.put("dateAdd", new TableInfo.Column("dateAdd", "INTEGER", true, 0, null, 1));
                hashMap4.put("sortType", new TableInfo.Column("sortType", "INTEGER", true, 0, null, 1));
                hashMap4.put("is_desc", new TableInfo.Column("is_desc", "INTEGER", true, 0, null, 1));
                hashMap4.put("last_play_video_id", new TableInfo.Column("last_play_video_id", "TEXT", false, 0, null, 1));
                hashMap4.put("file_type", new TableInfo.Column("file_type", "INTEGER", false, 0, null, 1));
                hashMap4.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, 1));
                HashSet hashSet5 = new HashSet(0);
                // Playlist rows have no foreign keys of their own; the cascade lives on the child
                // table playlist_video_cross_ref.
                TableInfo tableInfo7 = new TableInfo("video_play_list", hashMap4, hashSet5, new HashSet(0));
                TableInfo tableInfo8 = TableInfo.read(_db, "video_play_list");
                if (!tableInfo7.equals(tableInfo8)) {
                    return new RoomOpenHelper.ValidationResult(false, "video_play_list(com.heflash.feature.mediadata.database.entity.Playlist).\n Expected:\n" + tableInfo7 + "\n" + " Found:\n" + tableInfo8);
                }
                HashMap hashMap5 = new HashMap(4);
                // playlistId is key position 1 and videoId position 2, matching the order in
                // PRIMARY KEY(`playlistId`, `videoId`) in createAllTables.
                hashMap5.put("playlistId", new TableInfo.Column("playlistId", "TEXT", true, 1, null, 1));
                hashMap5.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 2, null, 1));
                hashMap5.put("addDate", new TableInfo.Column("addDate", "INTEGER", true, 0, null, 1));
                hashMap5.put("playOrder", new TableInfo.Column("playOrder", "INTEGER", true, 0, null, 1));
                HashSet hashSet6 = new HashSet(1);
                // Arguments are referenced table, ON DELETE action, ON UPDATE action, local
                // columns, referenced columns; CASCADE and NO ACTION mirror the CREATE statement.
                hashSet6.add(new TableInfo.ForeignKey("video_play_list", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("id")));
                HashSet hashSet7 = new HashSet(2);
                hashSet7.add(new TableInfo.Index("index_playlist_video_cross_ref_playlistId", false, Arrays.asList("playlistId")));
                hashSet7.add(new TableInfo.Index("index_playlist_video_cross_ref_videoId", false, Arrays.asList("videoId")));
                TableInfo tableInfo9 = new TableInfo("playlist_video_cross_ref", hashMap5, hashSet6, hashSet7);
                TableInfo tableInfo10 = TableInfo.read(_db, "playlist_video_cross_ref");
                if (!tableInfo9.equals(tableInfo10)) {
                    return new RoomOpenHelper.ValidationResult(false, "playlist_video_cross_ref(com.heflash.feature.mediadata.database.entity.PlaylistCrossRef).\n Expected:\n" + tableInfo9 + "\n" + " Found:\n" + tableInfo10);
                }
                // audio_info has 20 columns; it shares many column names with video_info but lacks
                // resolution, width, height, rotation, encryption, audio and thumbnail paths, and
                // adds artist and album fields.
                HashMap hashMap6 = new HashMap(20);
                hashMap6.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                hashMap6.put("duration_time", new TableInfo.Column("duration_time", "INTEGER", true, 0, null, 1));
                hashMap6.put("parent_folder", new TableInfo.Column("parent_folder", "TEXT", false, 0, null, 1));
                hashMap6.put("date_modify", new TableInfo.Column("date_modify", "INTEGER", true, 0, null, 1));
                hashMap6.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                hashMap6.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, 1));
                hashMap6.put("is_external_sd", new TableInfo.Column("is_external_sd", "INTEGER", true, 0, null, 1));
                hashMap6.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
                hashMap6.put("is_hidden", new TableInfo.Column("is_hidden", "INTEGER", true, 0, null, 1));
                hashMap6.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
                hashMap6.put("artist_id", new TableInfo.Column("artist_id", "INTEGER", true, 0, null, 1));
                hashMap6.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
                hashMap6.put("album_id", new TableInfo.Column("album_id", "INTEGER", true, 0, null, 1));
                hashMap6.put("no_meida", new TableInfo.Column("no_meida", "INTEGER", true, 0, null, 1));
                hashMap6.put("is_load_detail", new TableInfo.Column("is_load_detail", "INTEGER", true, 0, null, 1));
                hashMap6.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                hashMap6.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap6.put("media_id", new TableInfo.Column("media_id", "TEXT", false, 0, null, 1));
                hashMap6.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, 1));
                hashMap6.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0, null, 1));
                HashSet hashSet8 = new HashSet(0);
                HashSet hashSet9 = new HashSet(2);
                hashSet9.add(new TableInfo.Index("index_audio_info_path", false, Arrays.asList("path")));
                hashSet9.add(new TableInfo.Index("index_audio_info_parent_folder", false, Arrays.asList("parent_folder")));
                TableInfo tableInfo11 = new TableInfo("audio_info", hashMap6, hashSet8, hashSet9);
                TableInfo tableInfo12 = TableInfo.read(_db, "audio_info");
                if (!tableInfo11.equals(tableInfo12)) {
                    return new RoomOpenHelper.ValidationResult(false, "audio_info(com.heflash.feature.mediadata.database.entity.audio.AudioInfo).\n Expected:\n" + tableInfo11 + "\n" + " Found:\n" + tableInfo12);
                }
                HashMap hashMap7 = new HashMap(2);
                hashMap7.put("audioId", new TableInfo.Column("audioId", "TEXT", true, 1, null, 1));
                hashMap7.put("play_time", new TableInfo.Column("play_time", "INTEGER", true, 0, null, 1));
                HashSet hashSet10 = new HashSet(0);
                TableInfo tableInfo13 = new TableInfo("audio_history_info", hashMap7, hashSet10, new HashSet(0));
                TableInfo tableInfo14 = TableInfo.read(_db, "audio_history_info");
                if (!tableInfo13.equals(tableInfo14)) {
                    return new RoomOpenHelper.ValidationResult(false, "audio_history_info(com.heflash.feature.mediadata.database.entity.audio.AudioHistoryInfo).\n Expected:\n" + tableInfo13 + "\n" + " Found:\n" + tableInfo14);
                }
                HashMap hashMap8 = new HashMap(3);
                // videoId is NOT NULL yet has key position 0; audioId at position 1 is the whole
                // primary key.
                hashMap8.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 0, null, 1));
                hashMap8.put("audioId", new TableInfo.Column("audioId", "TEXT", true, 1, null, 1));
                hashMap8.put("addDate", new TableInfo.Column("addDate", "INTEGER", true, 0, null, 1));
                HashSet hashSet11 = new HashSet(1);
                // The cascade from audio_info to mp3_convert_info, checked here in the same
                // argument order as the playlist key.
                hashSet11.add(new TableInfo.ForeignKey("audio_info", "CASCADE", "NO ACTION", Arrays.asList("audioId"), Arrays.asList("id")));
                TableInfo tableInfo15 = new TableInfo("mp3_convert_info", hashMap8, hashSet11, new HashSet(0));
                TableInfo tableInfo16 = TableInfo.read(_db, "mp3_convert_info");
                if (!tableInfo15.equals(tableInfo16)) {
                    return new RoomOpenHelper.ValidationResult(false, "mp3_convert_info(com.heflash.feature.mediadata.database.entity.audio.Mp3ConvertInfo).\n Expected:\n" + tableInfo15 + "\n" + " Found:\n" + tableInfo16);
                }
                HashMap hashMap9 = new HashMap(3);
                hashMap9.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, 1));
                hashMap9.put("path_type", new TableInfo.Column("path_type", "INTEGER", true, 0, null, 1));
                hashMap9.put("add_date", new TableInfo.Column("add_date", "INTEGER", true, 0, null, 1));
                HashSet hashSet12 = new HashSet(0);
                TableInfo tableInfo17 = new TableInfo("ignore_path", hashMap9, hashSet12, new HashSet(0));
                TableInfo tableInfo18 = TableInfo.read(_db, "ignore_path");
                // ignore_path is the last table checked, so reaching a match here means every
                // earlier table already matched and the whole schema is accepted.
                if (tableInfo17.equals(tableInfo18)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "ignore_path(com.heflash.feature.mediadata.database.entity.IgnorePath).\n Expected:\n" + tableInfo17 + "\n" + " Found:\n" + tableInfo18);
            }
        }, "15115a568ceb54a014a524b769245061", "7064c5ab2d1ccad8f65ec46291e4686b");
        // The helper configuration carries the context, database name and the RoomOpenHelper
        // callback, so SQLite create, upgrade and open events reach the delegate above.
        SupportSQLiteOpenHelper.Configuration.Builder configBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        configBuilder.name(configuration.name).callback(_openCallback);
        // The factory from the configuration builds the concrete open helper; the database itself
        // is opened lazily when a readable or writable handle is first requested.
        return configuration.sqliteOpenHelperFactory.create(configBuilder.build());
    }

    /**
     * Lists the tables whose writes notify observers; the two empty maps mean there are no FTS
     * shadow tables and no views to map.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        // All nine data tables are tracked, so a query observing any of them is told when it
        // changes; room_master_table is not included.
        return new InvalidationTracker(this, _shadowTablesMap, new HashMap(0), "video_info", "video_history_info", "video_collection_info", "video_play_list", "playlist_video_cross_ref", "audio_info", "audio_history_info", "mp3_convert_info", "ignore_path");
    }

    /**
     * Deletes every row but keeps the schema; must run off the main thread and blocks until the
     * vacuum finishes.
     */
    @Override
    public void clearAllTables() {
        // Fails fast on the main thread, since a full delete plus VACUUM can take long.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        // Deferred foreign keys are used from API 21 (LOLLIPOP) up; older versions switch
        // enforcement off instead.
        boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            // defer_foreign_keys lasts only for the current transaction and must be set inside it;
            // violations are then checked at commit, when every table is already empty.
            if (_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // Deletion order is free because all parent and child tables are emptied in the same
            // transaction, so no orphan rows remain at commit.
            _db.execSQL("DELETE FROM `video_info`");
            _db.execSQL("DELETE FROM `video_history_info`");
            _db.execSQL("DELETE FROM `video_collection_info`");
            _db.execSQL("DELETE FROM `video_play_list`");
            _db.execSQL("DELETE FROM `playlist_video_cross_ref`");
            _db.execSQL("DELETE FROM `audio_info`");
            _db.execSQL("DELETE FROM `audio_history_info`");
            _db.execSQL("DELETE FROM `mp3_convert_info`");
            _db.execSQL("DELETE FROM `ignore_path`");
            // Marks the transaction for commit; if any DELETE throws, this line is skipped and
            // endTransaction rolls every table back.
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Restores enforcement on older versions whether or not the deletes succeeded, so
            // later writes on this connection keep the cascade rules.
            if (!_supportsDeferForeignKeys) {
                _db.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Checkpoint the WAL, then vacuum only when no transaction is still open
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    /**
     * Double-checked lazy creation: the unlocked read returns at once once the DAO exists;
     * otherwise the check is repeated under the lock so two threads racing here still share one
     * VideoInfoDaoImpl.
     */
    @Override
    public VideoDao videoInfoDao() {
        VideoDao videoDao;
        if (this._videoInfoDao != null) {
            return this._videoInfoDao;
        }
        // The lock is this database object, shared by every DAO getter, so creating one DAO
        // briefly blocks the others' first creation.
        synchronized (this) {
            if (this._videoInfoDao == null) {
                this._videoInfoDao = new VideoInfoDaoImpl(this);
            }
            // Copied into a local inside the lock so the value returned is the one seen while the
            // lock was held.
            videoDao = this._videoInfoDao;
        }
        return videoDao;
    }

    /**
     * Same once-only creation as videoInfoDao, building a VideoHistoryDaoImpl bound to this
     * database.
     */
    @Override
    public VideoHistoryDao historyVideoInfoDao() {
        VideoHistoryDao videoHistoryDao;
        if (this._historyVideoInfoDao != null) {
            return this._historyVideoInfoDao;
        }
        synchronized (this) {
            if (this._historyVideoInfoDao == null) {
                this._historyVideoInfoDao = new VideoHistoryDaoImpl(this);
            }
            videoHistoryDao = this._historyVideoInfoDao;
        }
        return videoHistoryDao;
    }

    /**
     * Same pattern, building an AudioHistoryDaoImpl for audio_history_info access.
     */
    @Override
    public AudioHistoryDao historyAudioInfoDao() {
        AudioHistoryDao audioHistoryDao;
        if (this._historyAudioInfoDao != null) {
            return this._historyAudioInfoDao;
        }
        synchronized (this) {
            if (this._historyAudioInfoDao == null) {
                this._historyAudioInfoDao = new AudioHistoryDaoImpl(this);
            }
            audioHistoryDao = this._historyAudioInfoDao;
        }
        return audioHistoryDao;
    }

    /**
     * Returns a VideoCollectionDao instance through the EmptyDao type; callers see only what
     * EmptyDao declares.
     */
    @Override
    public EmptyDao collectionVideoInfoDao() {
        EmptyDao emptyDao;
        if (this._collectionVideoInfoDao != null) {
            return this._collectionVideoInfoDao;
        }
        synchronized (this) {
            if (this._collectionVideoInfoDao == null) {
                this._collectionVideoInfoDao = new VideoCollectionDao(this);
            }
            emptyDao = this._collectionVideoInfoDao;
        }
        return emptyDao;
    }

    /**
     * Same pattern for the playlist DAO; its instance is PlaylistDaoImpl.
     */
    @Override
    public PlaylistDao videoPlaylistDao() {
        PlaylistDao playlistDao;
        if (this._videoPlaylistDao != null) {
            return this._videoPlaylistDao;
        }
        synchronized (this) {
            if (this._videoPlaylistDao == null) {
                this._videoPlaylistDao = new PlaylistDaoImpl(this);
            }
            playlistDao = this._videoPlaylistDao;
        }
        return playlistDao;
    }

    /**
     * Same pattern for the audio DAO, building an AudioInfoDaoImpl.
     */
    @Override
    public AudioDao audioInfoDao() {
        AudioDao audioDao;
        if (this._audioInfoDao != null) {
            return this._audioInfoDao;
        }
        synchronized (this) {
            if (this._audioInfoDao == null) {
                this._audioInfoDao = new AudioInfoDaoImpl(this);
            }
            audioDao = this._audioInfoDao;
        }
        return audioDao;
    }

    /**
     * Same pattern, building an Mp3ConvertDaoImpl; rows it writes fall under the CASCADE key to
     * audio_info.
     */
    @Override
    public Mp3ConvertDao mp3ConvertInfoDao() {
        Mp3ConvertDao mp3ConvertDao;
        if (this._mp3ConvertInfoDao != null) {
            return this._mp3ConvertInfoDao;
        }
        synchronized (this) {
            if (this._mp3ConvertInfoDao == null) {
                this._mp3ConvertInfoDao = new Mp3ConvertDaoImpl(this);
            }
            mp3ConvertDao = this._mp3ConvertInfoDao;
        }
        return mp3ConvertDao;
    }

    /**
     * Same pattern for the ignored-path DAO, built as IgnorePathDaoImpl over the ignore_path table
     * keyed by path.
     */
    @Override
    public IgnorePathDao ignorePathDao() {
        IgnorePathDao ignorePathDao;
        if (this._ignorePathDao != null) {
            return this._ignorePathDao;
        }
        synchronized (this) {
            if (this._ignorePathDao == null) {
                this._ignorePathDao = new IgnorePathDaoImpl(this);
            }
            ignorePathDao = this._ignorePathDao;
        }
        return ignorePathDao;
    }
}
