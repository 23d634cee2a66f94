/*
 * Implements the app's Room database over eight SQLite tables: local videos, audio tracks,
 * playlists and their track membership, video collection entries, search history, skins and audio
 * conversion records. createOpenHelper installs a RoomOpenHelper delegate that creates, drops,
 * opens and validates this schema at version 12. onOpen turns on foreign keys and starts the
 * invalidation tracker that createInvalidationTracker defines over the same eight tables.
 * clearAllTables empties every table in one transaction and picks its foreign key handling by
 * Android API level. The DAO getters each build their DAO once, on first request, passing this
 * database to its constructor, and all of them lock on this object.
 */
package com.galrifen.player.room.database;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galrifen.player.music.data.dao.AudioInfoDao;
import com.galrifen.player.music.data.dao.AudioInfoDaoImpl;
import com.galrifen.player.music.data.dao.Mp3ConvertDao;
import com.galrifen.player.music.data.dao.Mp3ConvertDaoImpl;
import com.galrifen.player.music.data.dao.PlaylistAudioJoinDao;
import com.galrifen.player.music.data.dao.PlaylistAudioJoinDaoImpl;
import com.galrifen.player.music.data.dao.PlaylistDao;
import com.galrifen.player.music.data.dao.PlaylistDaoImpl;
import com.galrifen.player.room.dao.SkinDao;
import com.galrifen.player.room.dao.SkinDaoImpl;
import com.galrifen.player.room.dao.VideoCollectionDaoImpl;
import com.galrifen.player.room.dao.VideoCollectionInfoDao;
import com.galrifen.player.room.dao.VideoInfoDao;
import com.galrifen.player.room.dao.VideoInfoDaoImpl;
import com.galrifen.player.search.data.SearchHistoryDao;
import com.galrifen.player.search.data.SearchHistoryDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Subclass of LocalDatabase that supplies the open helper, table list, converter requirements and
 * DAO instances that the base class asks for through the overridden methods below.
 */
public final class LocalDatabase_Impl extends LocalDatabase {
    /**
     * Each of these fields holds one DAO, created by its getter on first request and then reused;
     * volatile lets a getter's unlocked null check see an instance that another thread fully built
     * inside the synchronized block.
     */
    private volatile AudioInfoDao _audioInfoDao;
    private volatile Mp3ConvertDao _mp3ConvertInfoDao;
    private volatile PlaylistAudioJoinDao _playlistAudioJoinDao;
    private volatile PlaylistDao _playlistDao;
    private volatile SearchHistoryDao _searchHistoryDao;
    private volatile SkinDao _skinDao;
    private volatile VideoCollectionInfoDao _videoCollectionDao;
    private volatile VideoInfoDao _videoInfoDao;

    /**
     * Builds the SQLite open helper for the configuration that Room passes in; the returned helper
     * calls back into the anonymous delegate below when the file is created, upgraded, opened or
     * checked.
     */
    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // 12 is the schema version handed to RoomOpenHelper. The first hash string after the
        // delegate is the same value that createAllTables writes into room_master_table, and
        // RoomOpenHelper compares the stored value with these hashes when it opens an existing
        // file.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new RoomOpenHelper.Delegate(12) {

            // Runs for a new database file and again after dropAllTables during a destructive
            // migration; IF NOT EXISTS lets each statement run on a file that already has the
            // table without raising an error.
            @Override
            public void createAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                // video_id uses AUTOINCREMENT, so SQLite never hands out an id again after its row
                // is deleted; the TEXT columns allow null while the INTEGER columns are NOT NULL,
                // which is what the VideoInfo check in onValidateSchema expects.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `VideoInfo` (`video_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `media_id` INTEGER NOT NULL, `duration_time` INTEGER NOT NULL, `path` TEXT, `last_time` INTEGER NOT NULL, `video_type` TEXT, `resolution` TEXT, `title` TEXT, `width` INTEGER NOT NULL, `height` INTEGER NOT NULL, `rotation_degrees` INTEGER NOT NULL, `folder_name` TEXT, `thumbnail_path` TEXT, `size` INTEGER NOT NULL, `add_time` INTEGER NOT NULL, `encode_type` TEXT, `mime_type` TEXT, `is_media_video` INTEGER NOT NULL, `external_sdcard` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `is_encrypted` INTEGER NOT NULL, `has_load` INTEGER NOT NULL, `audio_path` TEXT)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `AudioInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mediaId` INTEGER NOT NULL, `size` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `album` TEXT, `albumId` INTEGER NOT NULL, `albumPic` TEXT, `artistId` INTEGER NOT NULL, `artist` TEXT, `dateAdd` INTEGER NOT NULL, `dateModify` INTEGER NOT NULL, `mimeType` TEXT, `path` TEXT, `title` TEXT)");
                // A second AudioInfo row with a path already in the table breaks this unique
                // index; whether that insert fails, is skipped or replaces the old row depends on
                // the conflict clause of the DAO statement.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_AudioInfo_path` ON `AudioInfo` (`path`)");
                // Unlike VideoInfo and AudioInfo, every Playlist column is NOT NULL, so an insert
                // with a null name, cover or description fails.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `Playlist` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `cover` TEXT NOT NULL, `dateAdd` INTEGER NOT NULL, `description` TEXT NOT NULL)");
                // Playlist names are unique, so two playlists cannot share a name.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Playlist_name` ON `Playlist` (`name`)");
                // The composite key lets an audio row appear at most once in each playlist.
                // Because foreign keys are enabled in onOpen, deleting a Playlist or AudioInfo row
                // also deletes its join rows through ON DELETE CASCADE.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `PlaylistAudioJoin` (`playOrder` INTEGER NOT NULL, `playlistId` INTEGER NOT NULL, `audioId` INTEGER NOT NULL, `addDate` INTEGER NOT NULL, PRIMARY KEY(`playlistId`, `audioId`), FOREIGN KEY(`playlistId`) REFERENCES `Playlist`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`audioId`) REFERENCES `AudioInfo`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // Has no index or foreign key, so identical rows can be stored more than once;
                // only the autoincrement id tells them apart.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `VideoCollectionInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoid` TEXT, `type` INTEGER NOT NULL, `duration_time` INTEGER NOT NULL, `path` TEXT, `title` TEXT, `collection_time` INTEGER NOT NULL)");
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `SearchHistoryInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `searchKey` TEXT NOT NULL)");
                // The unique index on searchKey allows each search string to be stored only once.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_SearchHistoryInfo_searchKey` ON `SearchHistoryInfo` (`searchKey`)");
                // All Skin columns are NOT NULL, which the Skin check in onValidateSchema expects
                // as well.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `Skin` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `previewStartColor` TEXT NOT NULL, `previewEndColor` TEXT NOT NULL, `smallPreviewUrl` TEXT NOT NULL, `previewUrl` TEXT NOT NULL, `remoteSourceUrl` TEXT NOT NULL, `remoteSourceMd5` TEXT NOT NULL, `price` INTEGER NOT NULL, `vip` INTEGER NOT NULL, `local` INTEGER NOT NULL, `displayName` TEXT NOT NULL, `realName` TEXT NOT NULL, `type` INTEGER NOT NULL, `position` INTEGER NOT NULL)");
                // realName is unique, so each skin is identified by it apart from its numeric id.
                supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_Skin_realName` ON `Skin` (`realName`)");
                // audioId alone is the primary key, so each AudioInfo row has at most one
                // conversion record; deleting that audio row also deletes the record through the
                // cascading foreign key.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `Mp3ConvertInfo` (`videoId` TEXT NOT NULL, `audioId` INTEGER NOT NULL, `addDate` INTEGER NOT NULL, PRIMARY KEY(`audioId`), FOREIGN KEY(`audioId`) REFERENCES `AudioInfo`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
                // room_master_table holds the schema hash that RoomOpenHelper reads back on later
                // opens to confirm the file matches this schema.
                supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE with a fixed primary key keeps exactly one row here,
                // overwriting the stored hash instead of adding a second one.
                supportSQLiteDatabase.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f4a495d059c78a21a95c57f64c3d0a15')");
            }

            // Drops every table for a destructive migration, then tells each registered callback;
            // createAllTables then rebuilds the empty schema.
            @Override
            public void dropAllTables(SupportSQLiteDatabase supportSQLiteDatabase) {
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `VideoInfo`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `AudioInfo`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `Playlist`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `PlaylistAudioJoin`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `VideoCollectionInfo`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `SearchHistoryInfo`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `Skin`");
                supportSQLiteDatabase.execSQL("DROP TABLE IF EXISTS `Mp3ConvertInfo`");
                // mCallbacks is null when no callbacks were registered, so the loop is skipped
                // instead of throwing.
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    int size = LocalDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        LocalDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(supportSQLiteDatabase);
                    }
                }
            }

            // Called once the tables of a new file exist; it only forwards the event to the
            // registered callbacks, in registration order.
            @Override
            public void onCreate(SupportSQLiteDatabase supportSQLiteDatabase) {
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    int size = LocalDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        LocalDatabase_Impl.this.mCallbacks.get(i).onCreate(supportSQLiteDatabase);
                    }
                }
            }

            // Runs each time the file is opened, after creation or migration, so the settings
            // below apply to every open connection.
            @Override
            public void onOpen(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Keeps the opened database in the base class field, which base class code reads
                // for later operations.
                LocalDatabase_Impl.this.mDatabase = supportSQLiteDatabase;
                // SQLite leaves foreign keys off unless each connection enables them, so without
                // this the CASCADE deletes on PlaylistAudioJoin and Mp3ConvertInfo would not
                // happen.
                supportSQLiteDatabase.execSQL("PRAGMA foreign_keys = ON");
                // Starts change tracking for the tables named in createInvalidationTracker before
                // callbacks run, so observers can be notified of writes from then on.
                LocalDatabase_Impl.this.internalInitInvalidationTracker(supportSQLiteDatabase);
                if (LocalDatabase_Impl.this.mCallbacks != null) {
                    int size = LocalDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        LocalDatabase_Impl.this.mCallbacks.get(i).onOpen(supportSQLiteDatabase);
                    }
                }
            }

            // Called before migrations run; removes FTS synchronization triggers through DBUtil so
            // that migration steps run without them.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
                DBUtil.dropFtsSyncTriggers(supportSQLiteDatabase);
            }

            // No work is done after a migration finishes.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            }

            // Compares the actual schema of each table with the expected one, in the order the
            // tables are created, and stops at the first mismatch; a false result makes
            // RoomOpenHelper refuse to use the database.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase supportSQLiteDatabase) {
                // Expected VideoInfo columns, 23 in all, matching the 23 columns in its CREATE
                // TABLE statement.
                HashMap hashMap = new HashMap(23);
                // Column arguments are name, declared type, not-null flag, primary key position,
                // default value and origin; position 1 marks video_id as the first and only key
                // column, and 0 marks a column outside the key.
                hashMap.put("video_id", new TableInfo.Column("video_id", "INTEGER", true, 1, null, 1));
                hashMap.put("media_id", new TableInfo.Column("media_id", "INTEGER", true, 0, null, 1));
                hashMap.put("duration_time", new TableInfo.Column("duration_time", "INTEGER", true, 0, null, 1));
                hashMap.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                hashMap.put("last_time", new TableInfo.Column("last_time", "INTEGER", true, 0, null, 1));
                hashMap.put("video_type", new TableInfo.Column("video_type", "TEXT", false, 0, null, 1));
                hashMap.put("resolution", new TableInfo.Column("resolution", "TEXT", false, 0, null, 1));
                hashMap.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap.put("width", new TableInfo.Column("width", "INTEGER", true, 0, null, 1));
                hashMap.put("height", new TableInfo.Column("height", "INTEGER", true, 0, null, 1));
                hashMap.put("rotation_degrees", new TableInfo.Column("rotation_degrees", "INTEGER", true, 0, null, 1));
                hashMap.put("folder_name", new TableInfo.Column("folder_name", "TEXT", false, 0, null, 1));
                hashMap.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, 1));
                hashMap.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                hashMap.put("add_time", new TableInfo.Column("add_time", "INTEGER", true, 0, null, 1));
                hashMap.put("encode_type", new TableInfo.Column("encode_type", "TEXT", false, 0, null, 1));
                hashMap.put("mime_type", new TableInfo.Column("mime_type", "TEXT", false, 0, null, 1));
                hashMap.put("is_media_video", new TableInfo.Column("is_media_video", "INTEGER", true, 0, null, 1));
                hashMap.put("external_sdcard", new TableInfo.Column("external_sdcard", "INTEGER", true, 0, null, 1));
                hashMap.put("is_new", new TableInfo.Column("is_new", "INTEGER", true, 0, null, 1));
                hashMap.put("is_encrypted", new TableInfo.Column("is_encrypted", "INTEGER", true, 0, null, 1));
                hashMap.put("has_load", new TableInfo.Column("has_load", "INTEGER", true, 0, null, 1));
                hashMap.put("audio_path", new TableInfo.Column("audio_path", "TEXT", false, 0, null, 1));
                // VideoInfo is expected to have no foreign keys and no indices, so both sets are
                // empty.
                HashSet put = new HashSet(0);
                HashSet hashSet = new HashSet(0);
                TableInfo tableInfo = new TableInfo("VideoInfo", hashMap, put, hashSet);
                // Reads the table's columns, foreign keys and indices from the open file to
                // compare with the expected description.
                TableInfo read = TableInfo.read(supportSQLiteDatabase, "VideoInfo");
                // On a mismatch the message names the table and its entity class and prints both
                // descriptions, so the difference is visible in the error.
                if (!tableInfo.equals(read)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoInfo(com.galrifen.player.room.entity.VideoInfo).\n Expected:\n" + tableInfo + "\n Found:\n" + read);
                }
                HashMap hashMap2 = new HashMap(14);
                hashMap2.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap2.put("mediaId", new TableInfo.Column("mediaId", "INTEGER", true, 0, null, 1));
                hashMap2.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
                hashMap2.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, 1));
                hashMap2.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, 1));
                hashMap2.put("albumId", new TableInfo.Column("albumId", "INTEGER", true, 0, null, 1));
                hashMap2.put("albumPic", new TableInfo.Column("albumPic", "TEXT", false, 0, null, 1));
                hashMap2.put("artistId", new TableInfo.Column("artistId", "INTEGER", true, 0, null, 1));
                hashMap2.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, 1));
                hashMap2.put("dateAdd", new TableInfo.Column("dateAdd", "INTEGER", true, 0, null, 1));
                hashMap2.put("dateModify", new TableInfo.Column("dateModify", "INTEGER", true, 0, null, 1));
                hashMap2.put("mimeType", new TableInfo.Column("mimeType", "TEXT", false, 0, null, 1));
                hashMap2.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                hashMap2.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                HashSet put2 = new HashSet(0);
                // AudioInfo expects exactly one index: the unique index on path from
                // createAllTables.
                HashSet hashSet2 = new HashSet(1);
                hashSet2.add(new TableInfo.Index("index_AudioInfo_path", true, Arrays.asList("path")));
                TableInfo tableInfo2 = new TableInfo("AudioInfo", hashMap2, put2, hashSet2);
                TableInfo read2 = TableInfo.read(supportSQLiteDatabase, "AudioInfo");
                if (!tableInfo2.equals(read2)) {
                    return new RoomOpenHelper.ValidationResult(false, "AudioInfo(com.galrifen.player.music.data.entity.AudioInfo).\n Expected:\n" + tableInfo2 + "\n Found:\n" + read2);
                }
                HashMap hashMap3 = new HashMap(5);
                hashMap3.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap3.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, 1));
                hashMap3.put("cover", new TableInfo.Column("cover", "TEXT", true, 0, null, 1));
                hashMap3.put("dateAdd", new TableInfo.Column("dateAdd", "INTEGER", true, 0, null, 1));
                hashMap3.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, 1));
                HashSet put3 = new HashSet(0);
                HashSet hashSet3 = new HashSet(1);
                // The index name, unique flag and column list must all match the file, so renaming
                // the index in createAllTables alone would fail this check.
                hashSet3.add(new TableInfo.Index("index_Playlist_name", true, Arrays.asList("name")));
                TableInfo tableInfo3 = new TableInfo("Playlist", hashMap3, put3, hashSet3);
                TableInfo read3 = TableInfo.read(supportSQLiteDatabase, "Playlist");
                if (!tableInfo3.equals(read3)) {
                    return new RoomOpenHelper.ValidationResult(false, "Playlist(com.galrifen.player.music.data.entity.Playlist).\n Expected:\n" + tableInfo3 + "\n Found:\n" + read3);
                }
                HashMap hashMap4 = new HashMap(4);
                hashMap4.put("playOrder", new TableInfo.Column("playOrder", "INTEGER", true, 0, null, 1));
                // Key positions follow the order in PRIMARY KEY(playlistId, audioId): playlistId
                // is 1 and audioId is 2, while playOrder and addDate are 0 as non-key columns.
                hashMap4.put("playlistId", new TableInfo.Column("playlistId", "INTEGER", true, 1, null, 1));
                hashMap4.put("audioId", new TableInfo.Column("audioId", "INTEGER", true, 2, null, 1));
                hashMap4.put("addDate", new TableInfo.Column("addDate", "INTEGER", true, 0, null, 1));
                HashSet put4 = new HashSet(2);
                // Arguments are referenced table, on-delete action, on-update action, local
                // columns and referenced columns; here a delete in Playlist cascades and an update
                // does nothing.
                put4.add(new TableInfo.ForeignKey("Playlist", "CASCADE", "NO ACTION", Arrays.asList("playlistId"), Arrays.asList("id")));
                put4.add(new TableInfo.ForeignKey("AudioInfo", "CASCADE", "NO ACTION", Arrays.asList("audioId"), Arrays.asList("id")));
                HashSet hashSet4 = new HashSet(0);
                TableInfo tableInfo4 = new TableInfo("PlaylistAudioJoin", hashMap4, put4, hashSet4);
                TableInfo read4 = TableInfo.read(supportSQLiteDatabase, "PlaylistAudioJoin");
                if (!tableInfo4.equals(read4)) {
                    return new RoomOpenHelper.ValidationResult(false, "PlaylistAudioJoin(com.galrifen.player.music.data.entity.PlaylistAudioJoin).\n Expected:\n" + tableInfo4 + "\n Found:\n" + read4);
                }
                HashMap hashMap5 = new HashMap(7);
                hashMap5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap5.put("videoid", new TableInfo.Column("videoid", "TEXT", false, 0, null, 1));
                hashMap5.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap5.put("duration_time", new TableInfo.Column("duration_time", "INTEGER", true, 0, null, 1));
                hashMap5.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, 1));
                hashMap5.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                hashMap5.put("collection_time", new TableInfo.Column("collection_time", "INTEGER", true, 0, null, 1));
                HashSet put5 = new HashSet(0);
                HashSet hashSet5 = new HashSet(0);
                TableInfo tableInfo5 = new TableInfo("VideoCollectionInfo", hashMap5, put5, hashSet5);
                TableInfo read5 = TableInfo.read(supportSQLiteDatabase, "VideoCollectionInfo");
                if (!tableInfo5.equals(read5)) {
                    return new RoomOpenHelper.ValidationResult(false, "VideoCollectionInfo(com.galrifen.player.room.entity.VideoCollectionInfo).\n Expected:\n" + tableInfo5 + "\n Found:\n" + read5);
                }
                // SearchHistoryInfo is expected with two columns and the unique searchKey index.
                HashMap hashMap6 = new HashMap(2);
                hashMap6.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap6.put("searchKey", new TableInfo.Column("searchKey", "TEXT", true, 0, null, 1));
                HashSet put6 = new HashSet(0);
                HashSet hashSet6 = new HashSet(1);
                hashSet6.add(new TableInfo.Index("index_SearchHistoryInfo_searchKey", true, Arrays.asList("searchKey")));
                TableInfo tableInfo6 = new TableInfo("SearchHistoryInfo", hashMap6, put6, hashSet6);
                TableInfo read6 = TableInfo.read(supportSQLiteDatabase, "SearchHistoryInfo");
                if (!tableInfo6.equals(read6)) {
                    return new RoomOpenHelper.ValidationResult(false, "SearchHistoryInfo(com.galrifen.player.room.entity.SearchHistoryInfo).\n Expected:\n" + tableInfo6 + "\n Found:\n" + read6);
                }
                HashMap hashMap7 = new HashMap(14);
                hashMap7.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                hashMap7.put("previewStartColor", new TableInfo.Column("previewStartColor", "TEXT", true, 0, null, 1));
                hashMap7.put("previewEndColor", new TableInfo.Column("previewEndColor", "TEXT", true, 0, null, 1));
                hashMap7.put("smallPreviewUrl", new TableInfo.Column("smallPreviewUrl", "TEXT", true, 0, null, 1));
                hashMap7.put("previewUrl", new TableInfo.Column("previewUrl", "TEXT", true, 0, null, 1));
                hashMap7.put("remoteSourceUrl", new TableInfo.Column("remoteSourceUrl", "TEXT", true, 0, null, 1));
                hashMap7.put("remoteSourceMd5", new TableInfo.Column("remoteSourceMd5", "TEXT", true, 0, null, 1));
                hashMap7.put("price", new TableInfo.Column("price", "INTEGER", true, 0, null, 1));
                hashMap7.put("vip", new TableInfo.Column("vip", "INTEGER", true, 0, null, 1));
                hashMap7.put("local", new TableInfo.Column("local", "INTEGER", true, 0, null, 1));
                hashMap7.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, 1));
                hashMap7.put("realName", new TableInfo.Column("realName", "TEXT", true, 0, null, 1));
                hashMap7.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                hashMap7.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, 1));
                HashSet put7 = new HashSet(0);
                HashSet hashSet7 = new HashSet(1);
                hashSet7.add(new TableInfo.Index("index_Skin_realName", true, Arrays.asList("realName")));
                TableInfo tableInfo7 = new TableInfo("Skin", hashMap7, put7, hashSet7);
                TableInfo read7 = TableInfo.read(supportSQLiteDatabase, "Skin");
                if (!tableInfo7.equals(read7)) {
                    return new RoomOpenHelper.ValidationResult(false, "Skin(com.galrifen.player.common.skin.Skin).\n Expected:\n" + tableInfo7 + "\n Found:\n" + read7);
                }
                HashMap hashMap8 = new HashMap(3);
                hashMap8.put("videoId", new TableInfo.Column("videoId", "TEXT", true, 0, null, 1));
                // audioId has key position 1 because it is the only column in Mp3ConvertInfo's
                // primary key.
                hashMap8.put("audioId", new TableInfo.Column("audioId", "INTEGER", true, 1, null, 1));
                hashMap8.put("addDate", new TableInfo.Column("addDate", "INTEGER", true, 0, null, 1));
                HashSet put8 = new HashSet(1);
                // Mp3ConvertInfo expects a single foreign key, cascading deletes from AudioInfo.
                put8.add(new TableInfo.ForeignKey("AudioInfo", "CASCADE", "NO ACTION", Arrays.asList("audioId"), Arrays.asList("id")));
                HashSet hashSet8 = new HashSet(0);
                TableInfo tableInfo8 = new TableInfo("Mp3ConvertInfo", hashMap8, put8, hashSet8);
                TableInfo read8 = TableInfo.read(supportSQLiteDatabase, "Mp3ConvertInfo");
                // This is the last table checked, so a match here means all eight tables passed
                // and validation succeeds with no message.
                if (tableInfo8.equals(read8)) {
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
                return new RoomOpenHelper.ValidationResult(false, "Mp3ConvertInfo(com.galrifen.player.music.data.entity.Mp3ConvertInfo).\n Expected:\n" + tableInfo8 + "\n Found:\n" + read8);
            }
        }, "f4a495d059c78a21a95c57f64c3d0a15", "9af34499c0f4e535f65c3f921091ea3d");
        // The configuration carries the app context, the database name and the RoomOpenHelper as
        // callback; with a null name the SQLite helper opens an in-memory database.
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(roomOpenHelper);
        // The factory from the Room configuration builds the concrete open helper, so the SQLite
        // implementation in use is chosen by that configuration.
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    /**
     * Observers are notified only for tables listed here; a table added to createAllTables but
     * left out of this list would change without notifying them.
     */
    @Override
    public InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean there are no shadow tables and no views to track.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "VideoInfo", "AudioInfo", "Playlist", "PlaylistAudioJoin", "VideoCollectionInfo", "SearchHistoryInfo", "Skin", "Mp3ConvertInfo");
    }

    /**
     * Deletes all rows of all eight tables while keeping the schema, then checkpoints the
     * write-ahead log and compacts the file.
     */
    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless the database was built to allow main thread
        // queries, because this method does blocking I/O.
        super.assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = super.getOpenHelper().getWritableDatabase();
        // Android API 21 and later can defer foreign key checks inside a transaction; older
        // versions instead turn foreign keys off before the transaction starts.
        boolean supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        try {
            // foreign_keys cannot be changed while a transaction is open, so on older versions it
            // is switched off before beginTransaction.
            if (!supportsDeferForeignKeys) {
                writableDatabase.execSQL("PRAGMA foreign_keys = FALSE");
            }
            super.beginTransaction();
            // Deferred checks run only at commit, when every table is already empty, so the delete
            // order below cannot raise a foreign key violation.
            if (supportsDeferForeignKeys) {
                writableDatabase.execSQL("PRAGMA defer_foreign_keys = TRUE");
            }
            // All deletes share one transaction, so a failure part way through rolls back the
            // earlier ones as well.
            writableDatabase.execSQL("DELETE FROM `VideoInfo`");
            writableDatabase.execSQL("DELETE FROM `AudioInfo`");
            writableDatabase.execSQL("DELETE FROM `Playlist`");
            writableDatabase.execSQL("DELETE FROM `PlaylistAudioJoin`");
            writableDatabase.execSQL("DELETE FROM `VideoCollectionInfo`");
            writableDatabase.execSQL("DELETE FROM `SearchHistoryInfo`");
            writableDatabase.execSQL("DELETE FROM `Skin`");
            writableDatabase.execSQL("DELETE FROM `Mp3ConvertInfo`");
            // Without this call, endTransaction in the finally block would roll back every delete.
            super.setTransactionSuccessful();
        } finally {
            // Runs even when a delete throws, so the transaction is always closed.
            super.endTransaction();
            // Restores foreign key enforcement on older versions after the transaction has ended.
            if (!supportsDeferForeignKeys) {
                writableDatabase.execSQL("PRAGMA foreign_keys = TRUE");
            }
            // Checkpoint the WAL, then compact the file unless still inside an outer transaction
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite rejects VACUUM inside a transaction, which is why it only runs when no
            // transaction is open on this connection.
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    /**
     * Lists, for each DAO type, the type converter classes it needs, so Room can check that those
     * converters were supplied when the database was built.
     */
    @Override
    public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap hashMap = new HashMap();
        hashMap.put(VideoInfoDao.class, Collections.emptyList());
        hashMap.put(AudioInfoDao.class, Collections.emptyList());
        hashMap.put(PlaylistDao.class, Collections.emptyList());
        hashMap.put(VideoCollectionInfoDao.class, Collections.emptyList());
        hashMap.put(PlaylistAudioJoinDao.class, Collections.emptyList());
        // SearchHistoryDao is the only DAO whose converter list comes from its implementation
        // class; every other DAO here needs none.
        hashMap.put(SearchHistoryDao.class, SearchHistoryDao_Impl.getRequiredConverters());
        hashMap.put(SkinDao.class, Collections.emptyList());
        hashMap.put(Mp3ConvertDao.class, Collections.emptyList());
        return hashMap;
    }

    /**
     * Double-checked locking: the first null check skips the lock once the DAO exists, and the
     * second check inside the lock stops two threads that raced past the first from creating two
     * instances.
     */
    @Override // com.galrifen.player.room.database.LocalDatabase
    public AudioInfoDao getAudioInfoDao() {
        AudioInfoDao audioInfoDao;
        if (this._audioInfoDao != null) {
            return this._audioInfoDao;
        }
        // Locking on this database object means every DAO getter shares one monitor, so concurrent
        // first requests for different DAOs wait on each other only briefly.
        synchronized (this) {
            if (this._audioInfoDao == null) {
                this._audioInfoDao = new AudioInfoDaoImpl(this);
            }
            audioInfoDao = this._audioInfoDao;
        }
        return audioInfoDao;
    }

    /**
     * Returns the VideoInfo DAO, built once in the same double-checked way as getAudioInfoDao.
     */
    @Override // com.galrifen.player.room.database.LocalDatabase
    public VideoInfoDao getLocalVideoDao() {
        VideoInfoDao videoInfoDao;
        if (this._videoInfoDao != null) {
            return this._videoInfoDao;
        }
        synchronized (this) {
            if (this._videoInfoDao == null) {
                this._videoInfoDao = new VideoInfoDaoImpl(this);
            }
            videoInfoDao = this._videoInfoDao;
        }
        return videoInfoDao;
    }

    /**
     * Returns the Mp3ConvertInfo DAO, created once under this object's lock and cached in
     * _mp3ConvertInfoDao.
     */
    @Override // com.galrifen.player.room.database.LocalDatabase
    public Mp3ConvertDao getMp3ConvertInfoDao() {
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
     * Returns the DAO for the PlaylistAudioJoin table, created on first request and reused
     * afterwards.
     */
    @Override // com.galrifen.player.room.database.LocalDatabase
    public PlaylistAudioJoinDao getPlaylistAudioJoinDao() {
        PlaylistAudioJoinDao playlistAudioJoinDao;
        if (this._playlistAudioJoinDao != null) {
            return this._playlistAudioJoinDao;
        }
        synchronized (this) {
            if (this._playlistAudioJoinDao == null) {
                this._playlistAudioJoinDao = new PlaylistAudioJoinDaoImpl(this);
            }
            playlistAudioJoinDao = this._playlistAudioJoinDao;
        }
        return playlistAudioJoinDao;
    }

    /**
     * Returns the Playlist DAO, built lazily with the same null check, lock and recheck as the
     * other getters.
     */
    @Override // com.galrifen.player.room.database.LocalDatabase
    public PlaylistDao getPlaylistDao() {
        PlaylistDao playlistDao;
        if (this._playlistDao != null) {
            return this._playlistDao;
        }
        synchronized (this) {
            if (this._playlistDao == null) {
                this._playlistDao = new PlaylistDaoImpl(this);
            }
            playlistDao = this._playlistDao;
        }
        return playlistDao;
    }

    /**
     * Returns the search history DAO; its implementation also provides the converter list used by
     * getRequiredTypeConverters.
     */
    @Override // com.galrifen.player.room.database.LocalDatabase
    public SearchHistoryDao getSearchHistoryDao() {
        SearchHistoryDao searchHistoryDao;
        if (this._searchHistoryDao != null) {
            return this._searchHistoryDao;
        }
        synchronized (this) {
            if (this._searchHistoryDao == null) {
                this._searchHistoryDao = new SearchHistoryDao_Impl(this);
            }
            searchHistoryDao = this._searchHistoryDao;
        }
        return searchHistoryDao;
    }

    /**
     * Returns the Skin DAO, created once and then returned from the cached field without taking
     * the lock.
     */
    @Override // com.galrifen.player.room.database.LocalDatabase
    public SkinDao getSkinDao() {
        SkinDao skinDao;
        if (this._skinDao != null) {
            return this._skinDao;
        }
        synchronized (this) {
            if (this._skinDao == null) {
                this._skinDao = new SkinDaoImpl(this);
            }
            skinDao = this._skinDao;
        }
        return skinDao;
    }

    /**
     * Returns the VideoCollectionInfo DAO, whose implementation class is VideoCollectionDaoImpl,
     * cached in _videoCollectionDao after the first call.
     */
    @Override // com.galrifen.player.room.database.LocalDatabase
    public VideoCollectionInfoDao getVideoCollectionDao() {
        VideoCollectionInfoDao videoCollectionInfoDao;
        if (this._videoCollectionDao != null) {
            return this._videoCollectionDao;
        }
        synchronized (this) {
            if (this._videoCollectionDao == null) {
                this._videoCollectionDao = new VideoCollectionDaoImpl(this);
            }
            videoCollectionInfoDao = this._videoCollectionDao;
        }
        return videoCollectionInfoDao;
    }
}
