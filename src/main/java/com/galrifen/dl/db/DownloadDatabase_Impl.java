/*
 * Builds the Room database that holds five download tables: cache spans, task threads, metadata,
 * download info and resume data. createOpenHelper wires a RoomOpenHelper delegate at schema
 * version 5, which creates, drops and validates those tables and forwards lifecycle events to
 * registered callbacks. The configured helper factory then opens the file under the configured
 * name. createInvalidationTracker lists the same five tables so that Room can notify observers of
 * writes to them. Each DAO accessor creates its implementation on first request and caches it in a
 * volatile field, and clearAllTables empties every table and then compacts the file.
 */
package com.galrifen.dl.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class DownloadDatabase_Impl extends DownloadDatabase {
  /**
   * Each DAO field starts null and is set once by its accessor; volatile makes the published
   * instance visible to threads that read it without taking the lock.
   */
  private volatile CacheDlSpanDao _dbCacheDlSpanDao;

  private volatile TaskThreadDao _dbTaskThreadDao;

  private volatile MetadataInfoDao _dbMetadataInfoDao;

  private volatile DownloadInfoDao _dbDownloadInfoDao;

  private volatile BtResumeDataDao _dbBtResumeDataDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 5 is the schema version. The two strings passed after the delegate are the identity
    // hash, which createAllTables also writes into room_master_table, and a legacy hash;
    // RoomOpenHelper compares them with the stored value on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (task_key, file_path, pos_in_file) is what the span delete adapter
        // matches on and what INSERT OR REPLACE collides on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbCacheDlSpan` (`task_key` TEXT NOT NULL, `file_path` TEXT NOT NULL, `pos_in_file` INTEGER NOT NULL, `pos_in_task` INTEGER NOT NULL, `span_length` INTEGER NOT NULL, `time` INTEGER NOT NULL, PRIMARY KEY(`task_key`, `file_path`, `pos_in_file`))");
        // ext_url is part of the key, so one task and position can hold several rows that differ
        // only by ext_url.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbTaskThread` (`task_key` TEXT NOT NULL, `position` INTEGER NOT NULL, `length` INTEGER NOT NULL, `ready_len` INTEGER NOT NULL, `time` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `ext_url` TEXT NOT NULL, `ext_filename` TEXT NOT NULL, PRIMARY KEY(`task_key`, `position`, `ext_url`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbMetadataInfo` (`task_key` TEXT NOT NULL, `redirect_url` TEXT NOT NULL, `content_length` INTEGER NOT NULL, `content_type` TEXT NOT NULL, `ext` TEXT, PRIMARY KEY(`task_key`))");
        // Of the 21 columns, only error_reason, ext_info_data, download_source, referrer and
        // limit_bytes_per_sec may be NULL; validation below expects exactly these flags.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbDownloadInfo` (`task_key` TEXT NOT NULL, `url` TEXT NOT NULL, `file_dir` TEXT NOT NULL, `file_name` TEXT NOT NULL, `thread_count` INTEGER NOT NULL, `part_support` INTEGER NOT NULL, `state` TEXT NOT NULL, `content_length` INTEGER NOT NULL, `content_type` TEXT NOT NULL, `error_code` INTEGER NOT NULL, `error_reason` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `retry_count` INTEGER NOT NULL, `download_duration` INTEGER NOT NULL, `request_range_align` INTEGER NOT NULL, `request_range_length` INTEGER NOT NULL, `ext_info_data` TEXT, `download_source` TEXT, `referrer` TEXT, `limit_bytes_per_sec` INTEGER, PRIMARY KEY(`task_key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DbBtResumeData` (`task_key` TEXT NOT NULL, `resume_data` BLOB NOT NULL, PRIMARY KEY(`task_key`))");
        // room_master_table keeps the schema identity hash in a single row with id 42, and Room
        // reads it back on later opens to detect a schema change.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cf0c7c27c07e1ed2bb6f248a3565b469')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: all five tables are dropped, then every registered
        // callback is told through onDestructiveMigration.
        _db.execSQL("DROP TABLE IF EXISTS `DbCacheDlSpan`");
        _db.execSQL("DROP TABLE IF EXISTS `DbTaskThread`");
        _db.execSQL("DROP TABLE IF EXISTS `DbMetadataInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `DbDownloadInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `DbBtResumeData`");
        // The null check covers a database that was built without any callbacks.
        if (mCallbacks != null) {
          // The size is read once, and callbacks are invoked in list order.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open connection is stored first, so the invalidation tracker set up on the next line
        // and the callbacks after it all work against this connection.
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
        // Removes Room's full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty because the schema declares no FTS tables or views that would need rebuilding
      // after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // For each table, the expected TableInfo is built from the entity definition and compared
        // with TableInfo.read from the file. The first mismatch returns an invalid result that
        // names the table and shows both descriptions; later tables are not checked. The Column
        // arguments are name, type affinity, not-null flag, 1-based position in the primary key (0
        // if the column is not in it), default value and source. For example, task_key 1,
        // file_path 2 and pos_in_file 3 reproduce PRIMARY KEY(task_key, file_path, pos_in_file).
        final HashMap<String, TableInfo.Column> _columnsDbCacheDlSpan = new HashMap<String, TableInfo.Column>(6);
        _columnsDbCacheDlSpan.put("task_key", new TableInfo.Column("task_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbCacheDlSpan.put("file_path", new TableInfo.Column("file_path", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbCacheDlSpan.put("pos_in_file", new TableInfo.Column("pos_in_file", "INTEGER", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbCacheDlSpan.put("pos_in_task", new TableInfo.Column("pos_in_task", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbCacheDlSpan.put("span_length", new TableInfo.Column("span_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbCacheDlSpan.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The empty foreign key and index sets are part of the comparison, so the stored table
        // must have none either.
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbCacheDlSpan = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbCacheDlSpan = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbCacheDlSpan = new TableInfo("DbCacheDlSpan", _columnsDbCacheDlSpan, _foreignKeysDbCacheDlSpan, _indicesDbCacheDlSpan);
        final TableInfo _existingDbCacheDlSpan = TableInfo.read(_db, "DbCacheDlSpan");
        // TableInfo.equals compares the table name, columns, foreign keys and indices; a table
        // absent from the file reads back with no columns and fails here.
        if (!_infoDbCacheDlSpan.equals(_existingDbCacheDlSpan)) {
          // A false result makes the open fail, with this message showing the expected and the
          // found schema.
          return new RoomOpenHelper.ValidationResult(false, "DbCacheDlSpan(com.flatfish.download.db.DbCacheDlSpan).\n"
                  + " Expected:\n" + _infoDbCacheDlSpan + "\n"
                  + " Found:\n" + _existingDbCacheDlSpan);
        }
        final HashMap<String, TableInfo.Column> _columnsDbTaskThread = new HashMap<String, TableInfo.Column>(8);
        _columnsDbTaskThread.put("task_key", new TableInfo.Column("task_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTaskThread.put("position", new TableInfo.Column("position", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTaskThread.put("length", new TableInfo.Column("length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTaskThread.put("ready_len", new TableInfo.Column("ready_len", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTaskThread.put("time", new TableInfo.Column("time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTaskThread.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ext_url has key position 3 to match PRIMARY KEY(task_key, position, ext_url) in the
        // create statement; a different order would fail validation.
        _columnsDbTaskThread.put("ext_url", new TableInfo.Column("ext_url", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbTaskThread.put("ext_filename", new TableInfo.Column("ext_filename", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbTaskThread = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbTaskThread = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbTaskThread = new TableInfo("DbTaskThread", _columnsDbTaskThread, _foreignKeysDbTaskThread, _indicesDbTaskThread);
        final TableInfo _existingDbTaskThread = TableInfo.read(_db, "DbTaskThread");
        if (!_infoDbTaskThread.equals(_existingDbTaskThread)) {
          return new RoomOpenHelper.ValidationResult(false, "DbTaskThread(com.flatfish.download.db.DbTaskThread).\n"
                  + " Expected:\n" + _infoDbTaskThread + "\n"
                  + " Found:\n" + _existingDbTaskThread);
        }
        final HashMap<String, TableInfo.Column> _columnsDbMetadataInfo = new HashMap<String, TableInfo.Column>(5);
        _columnsDbMetadataInfo.put("task_key", new TableInfo.Column("task_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMetadataInfo.put("redirect_url", new TableInfo.Column("redirect_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMetadataInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbMetadataInfo.put("content_type", new TableInfo.Column("content_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ext is the only nullable column of this table, which matches its create statement that
        // has no NOT NULL on ext.
        _columnsDbMetadataInfo.put("ext", new TableInfo.Column("ext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbMetadataInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbMetadataInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbMetadataInfo = new TableInfo("DbMetadataInfo", _columnsDbMetadataInfo, _foreignKeysDbMetadataInfo, _indicesDbMetadataInfo);
        final TableInfo _existingDbMetadataInfo = TableInfo.read(_db, "DbMetadataInfo");
        if (!_infoDbMetadataInfo.equals(_existingDbMetadataInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DbMetadataInfo(com.flatfish.download.db.DbMetadataInfo).\n"
                  + " Expected:\n" + _infoDbMetadataInfo + "\n"
                  + " Found:\n" + _existingDbMetadataInfo);
        }
        // The capacity of 21 equals the number of columns put below; every nullable flag must
        // match the create statement exactly.
        final HashMap<String, TableInfo.Column> _columnsDbDownloadInfo = new HashMap<String, TableInfo.Column>(21);
        _columnsDbDownloadInfo.put("task_key", new TableInfo.Column("task_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("url", new TableInfo.Column("url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("file_dir", new TableInfo.Column("file_dir", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("file_name", new TableInfo.Column("file_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("thread_count", new TableInfo.Column("thread_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("part_support", new TableInfo.Column("part_support", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("content_length", new TableInfo.Column("content_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("content_type", new TableInfo.Column("content_type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("error_reason", new TableInfo.Column("error_reason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("retry_count", new TableInfo.Column("retry_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("download_duration", new TableInfo.Column("download_duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("request_range_align", new TableInfo.Column("request_range_align", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("request_range_length", new TableInfo.Column("request_range_length", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("ext_info_data", new TableInfo.Column("ext_info_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("download_source", new TableInfo.Column("download_source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("referrer", new TableInfo.Column("referrer", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDbDownloadInfo.put("limit_bytes_per_sec", new TableInfo.Column("limit_bytes_per_sec", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbDownloadInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbDownloadInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbDownloadInfo = new TableInfo("DbDownloadInfo", _columnsDbDownloadInfo, _foreignKeysDbDownloadInfo, _indicesDbDownloadInfo);
        final TableInfo _existingDbDownloadInfo = TableInfo.read(_db, "DbDownloadInfo");
        if (!_infoDbDownloadInfo.equals(_existingDbDownloadInfo)) {
          return new RoomOpenHelper.ValidationResult(false, "DbDownloadInfo(com.flatfish.download.db.DbDownloadInfo).\n"
                  + " Expected:\n" + _infoDbDownloadInfo + "\n"
                  + " Found:\n" + _existingDbDownloadInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsDbBtResumeData = new HashMap<String, TableInfo.Column>(2);
        _columnsDbBtResumeData.put("task_key", new TableInfo.Column("task_key", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // BLOB affinity with not-null set, the same as the resume_data column declared in
        // createAllTables.
        _columnsDbBtResumeData.put("resume_data", new TableInfo.Column("resume_data", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDbBtResumeData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDbBtResumeData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDbBtResumeData = new TableInfo("DbBtResumeData", _columnsDbBtResumeData, _foreignKeysDbBtResumeData, _indicesDbBtResumeData);
        final TableInfo _existingDbBtResumeData = TableInfo.read(_db, "DbBtResumeData");
        if (!_infoDbBtResumeData.equals(_existingDbBtResumeData)) {
          return new RoomOpenHelper.ValidationResult(false, "DbBtResumeData(com.flatfish.download.db.DbBtResumeData).\n"
                  + " Expected:\n" + _infoDbBtResumeData + "\n"
                  + " Found:\n" + _existingDbBtResumeData);
        }
        // Reached only when all five tables match their expected schema.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cf0c7c27c07e1ed2bb6f248a3565b469", "3ad74ea1077548c1decc02b0aa401f15");
    // The helper is configured with the database file name and the callback above, and the
    // configured factory decides which SQLite implementation opens it.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no FTS shadow tables and no views; the five names
    // listed are the tables whose writes notify observers.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "DbCacheDlSpan","DbTaskThread","DbMetadataInfo","DbDownloadInfo","DbBtResumeData");
  }

  @Override
  public void clearAllTables() {
    // Rejects calls on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All five deletes share one transaction, so a failure part way through leaves every table
      // as it was.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DbCacheDlSpan`");
      _db.execSQL("DELETE FROM `DbTaskThread`");
      _db.execSQL("DELETE FROM `DbMetadataInfo`");
      _db.execSQL("DELETE FROM `DbDownloadInfo`");
      _db.execSQL("DELETE FROM `DbBtResumeData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs even if a delete threw. A full WAL checkpoint moves logged pages into the main
      // file, then VACUUM shrinks it; VACUUM cannot run inside a transaction, so it is skipped
      // while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CacheDlSpanDao cacheDlSpanDao() {
    // Double-checked lazy creation: the unlocked read returns a cached DAO quickly, and the
    // repeated null check under the lock stops two racing threads from each building an instance.
    if (_dbCacheDlSpanDao != null) {
      return _dbCacheDlSpanDao;
    } else {
      synchronized(this) {
        if(_dbCacheDlSpanDao == null) {
          _dbCacheDlSpanDao = new CacheDlSpanDao_Impl(this);
        }
        return _dbCacheDlSpanDao;
      }
    }
  }

  @Override
  public TaskThreadDao taskThreadDao() {
    if (_dbTaskThreadDao != null) {
      return _dbTaskThreadDao;
    } else {
      synchronized(this) {
        if(_dbTaskThreadDao == null) {
          _dbTaskThreadDao = new TaskThreadDao_Impl(this);
        }
        return _dbTaskThreadDao;
      }
    }
  }

  @Override
  public MetadataInfoDao metadataInfoDao() {
    if (_dbMetadataInfoDao != null) {
      return _dbMetadataInfoDao;
    } else {
      synchronized(this) {
        if(_dbMetadataInfoDao == null) {
          _dbMetadataInfoDao = new MetadataInfoDaoImpl(this);
        }
        return _dbMetadataInfoDao;
      }
    }
  }

  @Override
  public DownloadInfoDao downloadInfoDao() {
    if (_dbDownloadInfoDao != null) {
      return _dbDownloadInfoDao;
    } else {
      synchronized(this) {
        if(_dbDownloadInfoDao == null) {
          _dbDownloadInfoDao = new DownloadInfoDaoImpl(this);
        }
        return _dbDownloadInfoDao;
      }
    }
  }

  @Override
  public BtResumeDataDao dbBtResumeDataDao() {
    if (_dbBtResumeDataDao != null) {
      return _dbBtResumeDataDao;
    } else {
      synchronized(this) {
        if(_dbBtResumeDataDao == null) {
          // Each DAO is handed this database, so all five DAOs share its connection, transactions
          // and invalidation tracking.
          _dbBtResumeDataDao = new BtResumeDataDao_Impl(this);
        }
        return _dbBtResumeDataDao;
      }
    }
  }
}
