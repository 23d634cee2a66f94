/*
 * A concrete StatisticsDataBase that tells Room how to create, validate and open the schema, which
 * tables to watch for changes, how to wipe the data and how to hand out the DAO. createOpenHelper
 * wires a RoomOpenHelper delegate into the SQLite open helper from the configuration. Room then
 * calls the delegate's hooks when the file is created, opened or migrated. The DAO is created
 * lazily and then shared.
 */
package com.galrifen.statistics.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

public final class StatisticsDataBase_Impl extends StatisticsDataBase {
    private volatile LocalCacheDao _localCacheDao;

    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        final SupportSQLiteOpenHelper.Factory lOpenHelper = configuration.sqliteOpenHelperFactory;
        // Delegate version 1 must match the @Database version. The first hash string passed after
        // the delegate must equal the one createAllTables writes into room_master_table.
        SupportSQLiteOpenHelper helper = lOpenHelper.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            public void createAllTables(SupportSQLiteDatabase _db) {
                // time_index is NOT NULL and is the primary key, while data_json may be NULL,
                // matching the entity fields.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalCache` (`time_index` INTEGER NOT NULL, `data_json` TEXT, PRIMARY KEY(`time_index`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ece8f50b9438d5e72cc20779d4100510')");
            }

            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Dropping the table loses every cached row, and each registered callback is told
                // through onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `LocalCache`");
                if (StatisticsDataBase_Impl.this.mCallbacks != null) {
                    int size = StatisticsDataBase_Impl.this.mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        StatisticsDataBase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                    }
                }

            }

            public void onCreate(SupportSQLiteDatabase _db) {
                if (StatisticsDataBase_Impl.this.mCallbacks != null) {
                    int size = StatisticsDataBase_Impl.this.mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        StatisticsDataBase_Impl.this.mCallbacks.get(i).onCreate(_db);
                    }
                }

            }

            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set and the invalidation tracker is started before the user
                // callbacks run, so the callbacks see a ready database.
                StatisticsDataBase_Impl.this.mDatabase = _db;
                StatisticsDataBase_Impl.this.internalInitInvalidationTracker(_db);
                if (StatisticsDataBase_Impl.this.mCallbacks != null) {
                    int size = StatisticsDataBase_Impl.this.mCallbacks.size();

                    for (int i = 0; i < size; ++i) {
                        StatisticsDataBase_Impl.this.mCallbacks.get(i).onOpen(_db);
                    }
                }

            }

            public void onPreMigrate(SupportSQLiteDatabase _db) {
                DBUtil.dropFtsSyncTriggers(_db);
            }

            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            // Builds the expected LocalCache layout and compares it with the table actually on
            // disk. Any difference in columns, types, nullability or key position makes the result
            // invalid, and the message carries both descriptions.
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                HashMap<String, TableInfo.Column> _columnsLocalCache = new HashMap(2);
                // The Column arguments are name, type, not-null flag, primary-key position and
                // default value, so time_index is key column 1 and data_json is not part of the
                // key.
                _columnsLocalCache.put("time_index", new TableInfo.Column("time_index", "INTEGER", true, 1, (String) null, 1));
                _columnsLocalCache.put("data_json", new TableInfo.Column("data_json", "TEXT", false, 0, (String) null, 1));
                HashSet _foreignKeysLocalCache = new HashSet(0);
                HashSet _indicesLocalCache = new HashSet(0);
                TableInfo _infoLocalCache = new TableInfo("LocalCache", _columnsLocalCache, _foreignKeysLocalCache, _indicesLocalCache);
                TableInfo _existingLocalCache = TableInfo.read(_db, "LocalCache");
                if (!_infoLocalCache.equals(_existingLocalCache)) {
                    return new RoomOpenHelper.ValidationResult(false, "LocalCache(com.heflash.feature.statistics.db.LocalCache).\n Expected:\n" + _infoLocalCache + "\n" + " Found:\n" + _existingLocalCache);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, (String) null);
                }
            }
        }, "ece8f50b9438d5e72cc20779d4100510", "061a5519d328963d8ea54243f9c79710")).build());
        return helper;
    }

    public InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap _viewTables = new HashMap(0);
        // Only LocalCache is tracked for changes; there are no shadow or view tables.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, new String[]{"LocalCache"});
    }

    public void clearAllTables() {
        // Clearing the tables is refused on the main thread.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `LocalCache`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the delete commits, a full WAL checkpoint runs. VACUUM then shrinks the file,
            // but only when no outer transaction is still open, because VACUUM cannot run inside
            // one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close(); if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    public LocalCacheDao localCacheDao() {
        // This is double-checked lazy initialization. The volatile field lets the unsynchronized
        // fast path see a fully built DAO, and the recheck under the lock keeps it to one
        // instance.
        if (this._localCacheDao != null) {
            return this._localCacheDao;
        } else {
            synchronized(this) {
                if (this._localCacheDao == null) {
                    this._localCacheDao = new LocalCacheDao_Impl(this);
                }

                return this._localCacheDao;
            }
        }
    }
}
