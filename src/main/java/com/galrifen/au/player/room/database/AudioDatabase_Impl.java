/*
 * Concrete Room database that creates, opens, migrates and validates the two audio tables and
 * hands out their DAOs. createOpenHelper wires a RoomOpenHelper delegate into the configured
 * SQLite helper factory. On a new file the delegate creates the tables and records an identity
 * hash. On an older version Room runs the migrations, and onValidateSchema then checks the result.
 * On every open, onOpen records the connection and starts invalidation tracking, which watches
 * both tables so observers can react to writes. DAOs are built on first request and reused after
 * that.
 */
package com.galrifen.au.player.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.galrifen.au.player.room.dao.AudioHistoryDao;
import com.galrifen.au.player.room.dao.AudioHistoryDaoImpl;
import com.galrifen.au.player.room.dao.AudioInfoDao;
import com.galrifen.au.player.room.dao.AudioInfoDaoImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AudioDatabase_Impl extends AudioDatabase {
  // volatile so that the unlocked first check in the getter sees a fully built DAO published by
  // another thread.
  private volatile AudioInfoDao _audioInfoDao;

  private volatile AudioHistoryDao _audioHistoryDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 6 must equal the annotation's version. The first hash is written into
    // room_master_table and compared on each open; the second is the legacy hash RoomOpenHelper
    // also checks.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(6) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Runs only on a new file and produces the same shapes the migration chain ends with.
        String execSQL = "CREATE TABLE IF NOT EXISTS `AudioInfoBean` (`id` TEXT NOT NULL, `size` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `album` TEXT, `artist` TEXT, `path` TEXT, `date_add` INTEGER NOT NULL, `date_modify` INTEGER NOT NULL, `title` TEXT, `cover` TEXT, `audio_order` INTEGER NOT NULL, `audio_mediaId` INTEGER NOT NULL, `is_video` INTEGER NOT NULL, PRIMARY KEY(`id`))";
        String execSQL1 = "CREATE TABLE IF NOT EXISTS `AudioHistoryInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `audio_id` INTEGER NOT NULL, `path` TEXT, `start_time` INTEGER NOT NULL, `play_count` INTEGER NOT NULL)";
        String execSQL2 = "CREATE UNIQUE INDEX IF NOT EXISTS `index_AudioHistoryInfo_path` ON `AudioHistoryInfo` (`path`)";
        // Room's bookkeeping table: row 42 holds the identity hash that later opens compare
        // against.
        String execSQL3 = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)";
        String execSQL4 = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1fbbcc00d77333dc7c579768b19c059e')";
        _db.execSQL(execSQL);
        _db.execSQL(execSQL1);
        _db.execSQL(execSQL2);
        _db.execSQL(execSQL3);
        _db.execSQL(execSQL4);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used when Room falls back to destructive migration: both tables are dropped, then each
        // registered callback is told.
        _db.execSQL("DROP TABLE IF EXISTS `AudioInfoBean`");
        _db.execSQL("DROP TABLE IF EXISTS `AudioHistoryInfo`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        // Called after createAllTables, so callbacks see the tables already in place.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Set before the callbacks run, so any query they issue uses this connection with
        // invalidation tracking already started.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears FTS sync triggers before any migration statement touches the tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected columns of AudioInfoBean; the arguments are name, affinity, not-null flag,
        // position in the primary key (1 for id, 0 otherwise) and default value.
        final HashMap<String, TableInfo.Column> _columnsAudioInfoBean = new HashMap<String, TableInfo.Column>(13);
        _columnsAudioInfoBean.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("album", new TableInfo.Column("album", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("artist", new TableInfo.Column("artist", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("date_add", new TableInfo.Column("date_add", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("date_modify", new TableInfo.Column("date_modify", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("cover", new TableInfo.Column("cover", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("audio_order", new TableInfo.Column("audio_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("audio_mediaId", new TableInfo.Column("audio_mediaId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioInfoBean.put("is_video", new TableInfo.Column("is_video", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioInfoBean = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAudioInfoBean = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAudioInfoBean = new TableInfo("AudioInfoBean", _columnsAudioInfoBean, _foreignKeysAudioInfoBean, _indicesAudioInfoBean);
        // Reads the live schema from the file and compares the two. For example, a migration that
        // left is_video nullable would make them unequal.
        final TableInfo _existingAudioInfoBean = TableInfo.read(_db, "AudioInfoBean");
        if (! _infoAudioInfoBean.equals(_existingAudioInfoBean)) {
          // An invalid result makes Room abort the open and report this Expected/Found text.
          return new RoomOpenHelper.ValidationResult(false, "AudioInfoBean(com.heflash.feature.audio.player.entity.AudioInfoBean).\n"
                  + " Expected:\n" + _infoAudioInfoBean + "\n"
                  + " Found:\n" + _existingAudioInfoBean);
        }
        final HashMap<String, TableInfo.Column> _columnsAudioHistoryInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsAudioHistoryInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioHistoryInfo.put("audio_id", new TableInfo.Column("audio_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioHistoryInfo.put("path", new TableInfo.Column("path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioHistoryInfo.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAudioHistoryInfo.put("play_count", new TableInfo.Column("play_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAudioHistoryInfo = new HashSet<TableInfo.ForeignKey>(0);
        // Indices are part of the comparison, so the unique path index must exist under exactly
        // this name.
        final HashSet<TableInfo.Index> _indicesAudioHistoryInfo = new HashSet<TableInfo.Index>(1);
        _indicesAudioHistoryInfo.add(new TableInfo.Index("index_AudioHistoryInfo_path", true, Arrays.asList("path")));
        final TableInfo _infoAudioHistoryInfo = new TableInfo("AudioHistoryInfo", _columnsAudioHistoryInfo, _foreignKeysAudioHistoryInfo, _indicesAudioHistoryInfo);
        final TableInfo _existingAudioHistoryInfo = TableInfo.read(_db, "AudioHistoryInfo");
        if (! _infoAudioHistoryInfo.equals(_existingAudioHistoryInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "AudioHistoryInfo(com.heflash.feature.audio.player.entity.AudioHistoryInfo).\n"
                  + " Expected:\n" + _infoAudioHistoryInfo + "\n"
                  + " Found:\n" + _existingAudioHistoryInfo);
        }
        // Both tables matched, so the open proceeds.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1fbbcc00d77333dc7c579768b19c059e", "973f998f2541016ff7c5c405f3f5d35d");
    // Only the database name and this callback are passed to the helper factory taken from the
    // builder's configuration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so only the two base tables are tracked.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "AudioInfoBean","AudioHistoryInfo");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread, because deleting rows and vacuuming can block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `AudioInfoBean`");
      _db.execSQL("DELETE FROM `AudioHistoryInfo`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Moves the write-ahead log into the main file so the VACUUM below can shrink it; the cursor
      // is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when this call is nested in an
      // outer one.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public AudioInfoDao getAudioInfoDao() {
    // Double-checked locking: the fast path reads the volatile field without a lock, and the
    // re-check inside the lock stops two threads from each building a DAO.
    if (_audioInfoDao != null) {
      return _audioInfoDao;
    } else {
      synchronized(this) {
        if(_audioInfoDao == null) {
          _audioInfoDao = new AudioInfoDaoImpl(this);
        }
        return _audioInfoDao;
      }
    }
  }

  @Override
  public AudioHistoryDao getAudioHistoryDao() {
    // Same lazy, once-only creation as getAudioInfoDao.
    if (_audioHistoryDao != null) {
      return _audioHistoryDao;
    } else {
      synchronized(this) {
        if(_audioHistoryDao == null) {
          _audioHistoryDao = new AudioHistoryDaoImpl(this);
        }
        return _audioHistoryDao;
      }
    }
  }
}
