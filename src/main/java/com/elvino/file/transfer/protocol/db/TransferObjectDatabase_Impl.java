/*
 * Room implementation of TransferObjectDatabase that builds, checks and serves a SQLite store with
 * two tables, TransferObject and share_it_object. createOpenHelper wires in a RoomOpenHelper
 * delegate whose callbacks create the tables on first open, drop them on destructive migration,
 * record the open database and compare the live schema with the expected one. The column
 * definitions appear twice, in the CREATE statements and in onValidateSchema, and the two must
 * stay in step. Each DAO accessor builds one implementation on first use and returns that same
 * instance afterwards, and clearAllTables empties both tables in one transaction.
 */
package com.elvino.file.transfer.protocol.db;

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

public final class TransferObjectDatabase_Impl extends TransferObjectDatabase {
  /**
   * Written once under the lock in transferObjectDao; volatile lets the unlocked first read see a
   * fully built instance.
   */
  private volatile TransferObjectDao _transferObjectDao;

  private volatile ShareItObjectDao _shareItObjectDao;

  @Override
  public void clearAllTables() {
    // Room throws here when this is called on the main thread, unless main-thread queries were
    // allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `TransferObject`");
      _db.execSQL("DELETE FROM `share_it_object`");
      super.setTransactionSuccessful();
    } finally {
      // The finally block ends the transaction even after an exception; if
      // setTransactionSuccessful was not reached, the deletes roll back.
      super.endTransaction();
      // Copies the write-ahead log into the main file before VACUUM; the returned cursor is closed
      // at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction, so it is skipped while a caller's outer
      // transaction is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // No FTS shadow tables or views exist, so both maps are empty; observers are notified for
    // changes to the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "TransferObject","share_it_object");
  }

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 must match the @Database version. The two strings after the delegate are
    // Room's identity and legacy hashes, checked against the value stored in room_master_table
    // when the database opens.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // toPath and errMsg are the only nullable columns, and id is the only primary key;
        // onValidateSchema expects exactly these flags.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TransferObject` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `receiverId` INTEGER NOT NULL, `finishTime` INTEGER NOT NULL, `fromSid` TEXT NOT NULL, `fromDid` TEXT NOT NULL, `toSid` TEXT NOT NULL, `toDid` TEXT NOT NULL, `fromPath` TEXT NOT NULL, `toPath` TEXT, `displayName` TEXT NOT NULL, `type` INTEGER NOT NULL, `fileSize` INTEGER NOT NULL, `currentSize` INTEGER NOT NULL, `state` INTEGER NOT NULL, `timestamp` INTEGER NOT NULL, `objectJson` TEXT NOT NULL, `errType` INTEGER NOT NULL, `errMsg` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `share_it_object` (`recordId` TEXT NOT NULL, `filePath` TEXT NOT NULL, PRIMARY KEY(`recordId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 stores the identity hash; if it differs from the hash passed to RoomOpenHelper,
        // Room refuses to open the database.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ab8c2e40058f6ca8ada315cdb3f10744')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Room calls this for a destructive migration; callbacks are told after both tables are
        // gone.
        _db.execSQL("DROP TABLE IF EXISTS `TransferObject`");
        _db.execSQL("DROP TABLE IF EXISTS `share_it_object`");
        // mCallbacks is null when no callback was registered, so the loop is guarded.
        if (mCallbacks != null) {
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
        // The database is recorded and the invalidation tracker is set up before callbacks run, so
        // callback code can already query and observe tables.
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
        // Room removes FTS content-sync triggers before migrations; this schema declares no FTS
        // tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, notNull, primary-key position (1 for id, 0 otherwise)
        // and default. The capacity of 18 matches the 18 columns. For example, toPath has notNull
        // false because its CREATE definition lacks NOT NULL.
        final HashMap<String, TableInfo.Column> _columnsTransferObject = new HashMap<String, TableInfo.Column>(18);
        _columnsTransferObject.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("receiverId", new TableInfo.Column("receiverId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("finishTime", new TableInfo.Column("finishTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("fromSid", new TableInfo.Column("fromSid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("fromDid", new TableInfo.Column("fromDid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("toSid", new TableInfo.Column("toSid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("toDid", new TableInfo.Column("toDid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("fromPath", new TableInfo.Column("fromPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("toPath", new TableInfo.Column("toPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("displayName", new TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("fileSize", new TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("currentSize", new TableInfo.Column("currentSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("objectJson", new TableInfo.Column("objectJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("errType", new TableInfo.Column("errType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransferObject.put("errMsg", new TableInfo.Column("errMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransferObject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransferObject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransferObject = new TableInfo("TransferObject", _columnsTransferObject, _foreignKeysTransferObject, _indicesTransferObject);
        final TableInfo _existingTransferObject = TableInfo.read(_db, "TransferObject");
        // Any difference, such as an extra column or a changed type or nullability, returns
        // failure with both descriptions; share_it_object is then not checked.
        if (! _infoTransferObject.equals(_existingTransferObject)) {
          return new RoomOpenHelper.ValidationResult(false, "TransferObject(com.elvino.file.transfer.protocol.TransferObject).\n"
                  + " Expected:\n" + _infoTransferObject + "\n"
                  + " Found:\n" + _existingTransferObject);
        }
        final HashMap<String, TableInfo.Column> _columnsShareItObject = new HashMap<String, TableInfo.Column>(2);
        // recordId is primary-key position 1, matching PRIMARY KEY(`recordId`) in the CREATE
        // statement.
        _columnsShareItObject.put("recordId", new TableInfo.Column("recordId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsShareItObject.put("filePath", new TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysShareItObject = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesShareItObject = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoShareItObject = new TableInfo("share_it_object", _columnsShareItObject, _foreignKeysShareItObject, _indicesShareItObject);
        final TableInfo _existingShareItObject = TableInfo.read(_db, "share_it_object");
        if (! _infoShareItObject.equals(_existingShareItObject)) {
          return new RoomOpenHelper.ValidationResult(false, "share_it_object(com.elvino.file.transfer.protocol.ShareItObject).\n"
                  + " Expected:\n" + _infoShareItObject + "\n"
                  + " Found:\n" + _existingShareItObject);
        }
        // Reached only when both tables match exactly.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "ab8c2e40058f6ca8ada315cdb3f10744", "d716fa7e4728e3b333c6ff03293dbd6b");
    // The database file name comes from the Room configuration; by Room's convention a null name
    // means an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory chosen in the Room configuration creates the helper, and the callback above runs
    // when it opens the database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public TransferObjectDao transferObjectDao() {
    // Fast path without the lock once the DAO exists; the second check inside the lock stops two
    // racing threads from building two instances.
    if (_transferObjectDao != null) {
      return _transferObjectDao;
    } else {
      synchronized(this) {
        if(_transferObjectDao == null) {
          _transferObjectDao = new TransferObjectDaoImpl(this);
        }
        return _transferObjectDao;
      }
    }
  }

  @Override
  public ShareItObjectDao shareItObjectDao() {
    // Same double-checked pattern with its own field; both accessors lock on this.
    if (_shareItObjectDao != null) {
      return _shareItObjectDao;
    } else {
      synchronized(this) {
        if(_shareItObjectDao == null) {
          _shareItObjectDao = new ShareItObjectDaoImpl(this);
        }
        return _shareItObjectDao;
      }
    }
  }
}
