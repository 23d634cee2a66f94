/*
 * Concrete Room database for the ActionRecord table. createOpenHelper wires a version-1
 * RoomOpenHelper delegate that creates the schema, runs registered callbacks on create, open and
 * destructive migration, and validates the on-disk table. createInvalidationTracker watches that
 * table, clearAllTables empties it, and actionRecordDao lazily hands out one shared DAO.
 */
package com.galrifen.localstat;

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

public final class LocalStatDatabase_Impl extends LocalStatDatabase {
  /**
   * volatile so a DAO published under the lock is seen fully built on the unlocked fast path.
   */
  private volatile ActionRecordDao _actionRecordDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // 1 is the schema version; the first string after the delegate matches the identity hash this
    // delegate stores in room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // action is the non-null primary key, so each action has at most one row; value and utime
        // are non-null integers.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ActionRecord` (`action` TEXT NOT NULL, `value` INTEGER NOT NULL, `utime` INTEGER NOT NULL, PRIMARY KEY(`action`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps a single identity row.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1ef7014fab35608816dec9df94f42ae9')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Dropping the table is reported to each callback as a destructive migration.
        _db.execSQL("DROP TABLE IF EXISTS `ActionRecord`");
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
        // The database is stored and the invalidation tracker initialised before the callbacks
        // run, so they see a ready database.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected schema: each Column gives name, type, not-null flag and primary-key position (1
        // for action, 0 for the others); there are no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsActionRecord = new HashMap<String, TableInfo.Column>(3);
        _columnsActionRecord.put("action", new TableInfo.Column("action", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionRecord.put("value", new TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActionRecord.put("utime", new TableInfo.Column("utime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActionRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActionRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActionRecord = new TableInfo("ActionRecord", _columnsActionRecord, _foreignKeysActionRecord, _indicesActionRecord);
        final TableInfo _existingActionRecord = TableInfo.read(_db, "ActionRecord");
        // Any difference from what TableInfo.read finds fails validation, with a message showing
        // the expected and found schema.
        if (! _infoActionRecord.equals(_existingActionRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "ActionRecord(com.flatfish.localstatistics.ActionRecord).\n"
                  + " Expected:\n" + _infoActionRecord + "\n"
                  + " Found:\n" + _existingActionRecord);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "1ef7014fab35608816dec9df94f42ae9", "9e5902386c27e6714a26006cc43a4306");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views; only ActionRecord is tracked for changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ActionRecord");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since it deletes every row and may vacuum.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ActionRecord`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after the transaction ends, so the deletion is copied into the
      // main database file before VACUUM.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ActionRecordDao actionRecordDao() {
    // Double-checked locking: the unlocked read serves later calls, and the synchronized block
    // ensures only one DAO is created.
    if (_actionRecordDao != null) {
      return _actionRecordDao;
    } else {
      synchronized(this) {
        if(_actionRecordDao == null) {
          _actionRecordDao = new ActionRecordDaoImpl(this);
        }
        return _actionRecordDao;
      }
    }
  }
}
