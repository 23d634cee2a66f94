/*
 * Room database implementation over three tables: PlayerVideoInfo, translate_language_model and
 * translate_content_model. createOpenHelper wires a RoomOpenHelper delegate that creates, drops,
 * opens and validates the schema at version 11, then passes the configuration to the configured
 * SQLite open-helper factory. Each DAO getter builds its DAO lazily, once, against this database.
 * clearAllTables empties all three tables in one transaction and then compacts the file. The
 * invalidation tracker is initialized in onOpen, so table-change tracking starts only once the
 * database has been opened through this helper.
 */
package com.galrifen.pl.ui.history;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class PlayerVideoDatabase_Impl extends PlayerVideoDatabase {
    /**
     * These are cached DAO instances, each created on first request by its getter. They are
     * volatile so that a reference written under the lock is visible to the getters'
     * unsynchronized fast-path read.
     */
    private volatile LanguageModelDao _languageModelDao;

    private volatile PlayerVideoInfoDao _playerVideoInfoDao;

    private volatile TranslateContentDao _translateContentModelDao;

    @Override // androidx.room.RoomDatabase
    public void clearAllTables() {
        // Guards against running on the main thread, where the blocking deletes, checkpoint and
        // VACUUM below would execute.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The three deletes commit together. If one throws, setTransactionSuccessful is
            // skipped and endTransaction rolls them all back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `PlayerVideoInfo`");
            _db.execSQL("DELETE FROM `translate_language_model`");
            _db.execSQL("DELETE FROM `translate_content_model`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint moves pending changes from the
            // write-ahead log into the main database file. The returned cursor is closed at once
            // because only the side effect is wanted.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction
            // is still open; otherwise it rebuilds the file to reclaim the space the deletes
            // freed.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override // androidx.room.RoomDatabase
    public InvalidationTracker createInvalidationTracker() {
        // Tracks changes on the three tables by name; the two empty maps mean there are no shadow
        // tables and no views to follow.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "PlayerVideoInfo", "translate_language_model", "translate_content_model");
    }

    @Override // androidx.room.RoomDatabase
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
        // 11 is the schema version. RoomOpenHelper compares it with the version stored in the file
        // to decide between creating, migrating and just opening.
        RoomOpenHelper _openHelper = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(11) {

            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // These column definitions must agree with the expected TableInfo built in
                // onValidateSchema; any difference makes validation of an existing file fail.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `PlayerVideoInfo` (`thumbnail_path` TEXT, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `videoid` TEXT, `current_pos` INTEGER NOT NULL, `type` INTEGER NOT NULL, `title` TEXT, `duration_time` INTEGER NOT NULL, `play_time` INTEGER NOT NULL, `decoder_type` INTEGER NOT NULL, `subbtitle_path` TEXT, `subbtitle_offset` INTEGER NOT NULL, `subbtitle_text_size` INTEGER NOT NULL, `subbtitle_color` INTEGER NOT NULL, `subbtitle_background_color` INTEGER NOT NULL, `subbtitle_text_alignment` INTEGER NOT NULL, `subbtitle_text_position` INTEGER NOT NULL, `subbtitle_bottom_factor` REAL NOT NULL, `common_ext` TEXT, `selectedSubtitleIdOrPath` TEXT, `video_mode` INTEGER NOT NULL, `site_info` TEXT, `page_url` TEXT, `parse_fid` TEXT, `referrer` TEXT, `header` TEXT, `audio_track_id` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `translate_language_model` (`languageCode` TEXT NOT NULL, `languageName` TEXT NOT NULL, `languageLocalName` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`languageCode`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `translate_content_model` (`id` TEXT NOT NULL, `translateLangMap` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`id`))");
                // room_master_table keeps the schema identity hash in a single row with id 42. On
                // later opens this hash is read back and compared with the hash passed to
                // RoomOpenHelper below.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '76241f62d2a7b136bd81d60701f795b0')");
            }

            // Drops all three tables for a destructive migration and then notifies each registered
            // callback. mCallbacks is null when no callbacks were registered, hence the check.
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `PlayerVideoInfo`");
                _db.execSQL("DROP TABLE IF EXISTS `translate_language_model`");
                _db.execSQL("DROP TABLE IF EXISTS `translate_content_model`");
                if (PlayerVideoDatabase_Impl.this.mCallbacks != null) {
                    int _size = PlayerVideoDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PlayerVideoDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            // Runs after the tables are first created and does nothing but forward the event to
            // registered callbacks.
            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (PlayerVideoDatabase_Impl.this.mCallbacks != null) {
                    int _size = PlayerVideoDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PlayerVideoDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            // Stores the open database in mDatabase and starts the invalidation tracker before any
            // callback runs.
            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                PlayerVideoDatabase_Impl.this.mDatabase = _db;
                PlayerVideoDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (PlayerVideoDatabase_Impl.this.mCallbacks != null) {
                    int _size = PlayerVideoDatabase_Impl.this.mCallbacks.size();
                    for (int _i = 0; _i < _size; _i++) {
                        PlayerVideoDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            // Removes FTS sync triggers before migrations. This schema defines no FTS tables, and
            // onPostMigrate is empty.
            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected TableInfo for each table and reads the actual one from the file
            // with TableInfo.read, then compares the two. The first table that differs fails
            // validation with a message holding both descriptions; only when all three match is
            // the result valid. Each Column takes name, type, not-null flag, primary-key position
            // (0 for none), default value and creation source. For example, id is INTEGER, not
            // null, at key position 1.
            @Override // androidx.room.RoomOpenHelper.Delegate
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // 26 is the number of columns put below, used as the map's initial capacity.
                HashMap<String, TableInfo.Column> _columnsPlayerVideoInfo = new HashMap<>(26);
                _columnsPlayerVideoInfo.put("thumbnail_path", new TableInfo.Column("thumbnail_path", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                _columnsPlayerVideoInfo.put("videoid", new TableInfo.Column("videoid", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("current_pos", new TableInfo.Column("current_pos", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("duration_time", new TableInfo.Column("duration_time", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("play_time", new TableInfo.Column("play_time", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("decoder_type", new TableInfo.Column("decoder_type", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("subbtitle_path", new TableInfo.Column("subbtitle_path", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("subbtitle_offset", new TableInfo.Column("subbtitle_offset", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("subbtitle_text_size", new TableInfo.Column("subbtitle_text_size", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("subbtitle_color", new TableInfo.Column("subbtitle_color", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("subbtitle_background_color", new TableInfo.Column("subbtitle_background_color", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("subbtitle_text_alignment", new TableInfo.Column("subbtitle_text_alignment", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("subbtitle_text_position", new TableInfo.Column("subbtitle_text_position", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("subbtitle_bottom_factor", new TableInfo.Column("subbtitle_bottom_factor", "REAL", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("common_ext", new TableInfo.Column("common_ext", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("selectedSubtitleIdOrPath", new TableInfo.Column("selectedSubtitleIdOrPath", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("video_mode", new TableInfo.Column("video_mode", "INTEGER", true, 0, null, 1));
                _columnsPlayerVideoInfo.put("site_info", new TableInfo.Column("site_info", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("page_url", new TableInfo.Column("page_url", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("parse_fid", new TableInfo.Column("parse_fid", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("referrer", new TableInfo.Column("referrer", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("header", new TableInfo.Column("header", "TEXT", false, 0, null, 1));
                _columnsPlayerVideoInfo.put("audio_track_id", new TableInfo.Column("audio_track_id", "TEXT", false, 0, null, 1));
                // Both sets are empty, so the expected schema declares no foreign keys and no
                // indices.
                HashSet<TableInfo.ForeignKey> _foreignKeysPlayerVideoInfo = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesPlayerVideoInfo = new HashSet<>(0);
                TableInfo _infoPlayerVideoInfo = new TableInfo("PlayerVideoInfo", _columnsPlayerVideoInfo, _foreignKeysPlayerVideoInfo, _indicesPlayerVideoInfo);
                TableInfo _existingPlayerVideoInfo = TableInfo.read(_db, "PlayerVideoInfo");
                if (!_infoPlayerVideoInfo.equals(_existingPlayerVideoInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "PlayerVideoInfo(com.heflash.feature.player.ui.PlayerVideoInfo).\n Expected:\n" + _infoPlayerVideoInfo + "\n Found:\n" + _existingPlayerVideoInfo);
                }
                HashMap<String, TableInfo.Column> _columnsTranslateLanguageModel = new HashMap<>(4);
                // languageCode is the only primary-key column (position 1), matching PRIMARY
                // KEY(languageCode) in createAllTables.
                _columnsTranslateLanguageModel.put("languageCode", new TableInfo.Column("languageCode", "TEXT", true, 1, null, 1));
                _columnsTranslateLanguageModel.put("languageName", new TableInfo.Column("languageName", "TEXT", true, 0, null, 1));
                _columnsTranslateLanguageModel.put("languageLocalName", new TableInfo.Column("languageLocalName", "TEXT", true, 0, null, 1));
                _columnsTranslateLanguageModel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTranslateLanguageModel = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTranslateLanguageModel = new HashSet<>(0);
                TableInfo _infoTranslateLanguageModel = new TableInfo("translate_language_model", _columnsTranslateLanguageModel, _foreignKeysTranslateLanguageModel, _indicesTranslateLanguageModel);
                TableInfo _existingTranslateLanguageModel = TableInfo.read(_db, "translate_language_model");
                if (!_infoTranslateLanguageModel.equals(_existingTranslateLanguageModel)) {
                    return new RoomOpenHelper.ValidationResult(false, "translate_language_model(com.heflash.feature.player.ui.model.LanguageModel).\n Expected:\n" + _infoTranslateLanguageModel + "\n Found:\n" + _existingTranslateLanguageModel);
                }
                HashMap<String, TableInfo.Column> _columnsTranslateContentModel = new HashMap<>(3);
                // id is the only primary-key column here, matching PRIMARY KEY(id) in
                // createAllTables; translateLangMap is stored as TEXT.
                _columnsTranslateContentModel.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, 1));
                _columnsTranslateContentModel.put("translateLangMap", new TableInfo.Column("translateLangMap", "TEXT", true, 0, null, 1));
                _columnsTranslateContentModel.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysTranslateContentModel = new HashSet<>(0);
                HashSet<TableInfo.Index> _indicesTranslateContentModel = new HashSet<>(0);
                TableInfo _infoTranslateContentModel = new TableInfo("translate_content_model", _columnsTranslateContentModel, _foreignKeysTranslateContentModel, _indicesTranslateContentModel);
                TableInfo _existingTranslateContentModel = TableInfo.read(_db, "translate_content_model");
                if (!_infoTranslateContentModel.equals(_existingTranslateContentModel)) {
                    return new RoomOpenHelper.ValidationResult(false, "translate_content_model(com.heflash.feature.player.ui.model.TranslateContentModel).\n Expected:\n" + _infoTranslateContentModel + "\n Found:\n" + _existingTranslateContentModel);
                }
                // Reached only when all three tables match their expected shape.
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "76241f62d2a7b136bd81d60701f795b0", "c9f1c645fa8d6280d3295ddc89f65142");
        // Builds the SQLite helper configuration from the app context and database name. The
        // RoomOpenHelper acts as the callback that receives create, upgrade and open events.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context).name(_configuration.name).callback(_openHelper).build();
        // The factory supplied in the Room configuration decides which concrete SQLite open helper
        // is created.
        return _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    /**
     * Uses double-checked lazy creation. The volatile read returns an existing DAO without
     * locking; the second check under the lock makes concurrent first calls build only one
     * instance.
     */
    @Override // com.galrifen.pl.ui.history.PlayerVideoDatabase
    public LanguageModelDao getLanguageModelDao() {
        LanguageModelDao languageModelDao;
        if (this._languageModelDao != null) {
            return this._languageModelDao;
        }
        synchronized (this) {
            if (this._languageModelDao == null) {
                this._languageModelDao = new LanguageModelDao_Impl(this);
            }
            languageModelDao = this._languageModelDao;
        }
        return languageModelDao;
    }

    /**
     * Same lazy, locked creation as getLanguageModelDao, applied to the PlayerVideoInfo DAO.
     */
    @Override // com.galrifen.pl.ui.history.PlayerVideoDatabase
    public PlayerVideoInfoDao getLocalVideoDao() {
        PlayerVideoInfoDao playerVideoInfoDao;
        if (this._playerVideoInfoDao != null) {
            return this._playerVideoInfoDao;
        }
        synchronized (this) {
            if (this._playerVideoInfoDao == null) {
                this._playerVideoInfoDao = new PlayerVideoInfoDaoImpl(this);
            }
            playerVideoInfoDao = this._playerVideoInfoDao;
        }
        return playerVideoInfoDao;
    }

    /**
     * Same lazy, locked creation, applied to the translate-content DAO.
     */
    @Override // com.galrifen.pl.ui.history.PlayerVideoDatabase
    public TranslateContentDao getTranslateContentModelDao() {
        TranslateContentDao translateContentDao;
        if (this._translateContentModelDao != null) {
            return this._translateContentModelDao;
        }
        synchronized (this) {
            if (this._translateContentModelDao == null) {
                this._translateContentModelDao = new TranslateContentDaoImpl(this);
            }
            translateContentDao = this._translateContentModelDao;
        }
        return translateContentDao;
    }
}
