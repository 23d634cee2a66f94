/*
 * Implements LocalCacheDao with plain SQLite statements run through the RoomDatabase passed in.
 * The constructor prepares an insert adapter, a delete adapter and a shared delete-by-range
 * statement. Each public method asserts it is not inside a suspending transaction, then runs its
 * statement. The three writes wrap their statement in a begin, mark-successful, end transaction,
 * so a thrown exception rolls the change back.
 */
package com.galrifen.statistics.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class LocalCacheDao_Impl implements LocalCacheDao {
    public final RoomDatabase __db;
    public final EntityInsertionAdapter<LocalCache> __insertionAdapterOfLocalCache;
    public final EntityDeletionOrUpdateAdapter<LocalCache> __deletionAdapterOfLocalCache;
    public final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

    public LocalCacheDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalCache = new EntityInsertionAdapter<LocalCache>(__db) {
            public String createQuery() {
                // OR REPLACE means that inserting a row whose time_index already exists overwrites
                // that row instead of failing.
                return "INSERT OR REPLACE INTO `LocalCache` (`time_index`,`data_json`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement stmt, LocalCache value) {
                stmt.bindLong(1, value.timeIndex);
                // data_json may be NULL in the table, so a null field is bound as SQL NULL,
                // because bindString does not accept null.
                if (value.dataJson == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.dataJson);
                }

            }
        };
        this.__deletionAdapterOfLocalCache = new EntityDeletionOrUpdateAdapter<LocalCache>(__db) {
            public String createQuery() {
                // Only the primary key is matched, so the dataJson of the argument plays no part
                // in the delete.
                return "DELETE FROM `LocalCache` WHERE `time_index` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, LocalCache value) {
                stmt.bindLong(1, value.timeIndex);
            }
        };
        this.__preparedStmtOfDeleteOlderThan = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The bound is inclusive: deleteOlderThan(200) on rows 100, 200 and 300 removes
                // the first two and returns 2.
                return "DELETE FROM LocalCache WHERE time_index <= ?";
            }
        };
    }

    public void insert(LocalCache localCache) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__insertionAdapterOfLocalCache.insert(localCache);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public void delete(LocalCache localCache) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();

        try {
            this.__deletionAdapterOfLocalCache.handle(localCache);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    public int deleteOlderThan(long earliest) {
        this.__db.assertNotSuspendingTransaction();
        // The shared statement is acquired before the transaction and released in finally, so it
        // goes back to the pool even if the delete throws.
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteOlderThan.acquire();
        _stmt.bindLong(1, earliest);
        this.__db.beginTransaction();

        int deletedCount;
        try {
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            deletedCount = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteOlderThan.release(_stmt);
        }

        return deletedCount;
    }

    public LocalCache getEarliest() {
        // Ascending order with LIMIT 1 yields the single row with the smallest time_index.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM LocalCache ORDER BY time_index ASC LIMIT 1", 0);
        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

        LocalCache earliest;
        try {
            int _cursorIndexOfTimeIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "time_index");
            int _cursorIndexOfDataJson = CursorUtil.getColumnIndexOrThrow(_cursor, "data_json");
            LocalCache _result = null;
            // On an empty table moveToFirst is false, so the method returns null.
            if (_cursor.moveToFirst()) {
                LocalCache _tmp = new LocalCache();
                _tmp.timeIndex = _cursor.getLong(_cursorIndexOfTimeIndex);
                _tmp.dataJson = _cursor.getString(_cursorIndexOfDataJson);
                _result = _tmp;
            }

            earliest = _result;
        } finally {
            // The cursor and the query are released in finally, so neither leaks when a column
            // lookup throws.
            _cursor.close();
            _statement.release();
        }

        return earliest;
    }
}
