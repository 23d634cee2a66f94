/*
 * Deletes cached span rows from the DbCacheDlSpan table, whose rows are keyed by task key, file
 * path and position in file. The constructor builds three statement holders: an INSERT OR REPLACE
 * adapter, a delete adapter that matches on those three key columns, and a shared delete-by-task
 * statement. Each write method runs its statement inside a transaction that commits only after
 * setTransactionSuccessful is reached, so a thrown error leaves the table unchanged.
 */
package com.galrifen.dl.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CacheDlSpanDao_Impl implements CacheDlSpanDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DbCacheDlSpan> __insertionAdapterOfCacheDlSpan;

  public final EntityDeletionOrUpdateAdapter<DbCacheDlSpan> __deletionAdapterOfCacheDlSpan;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByTaskKey;

  public CacheDlSpanDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCacheDlSpan = new EntityInsertionAdapter<DbCacheDlSpan>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE collides on the composite primary key, so a span with the same task,
        // file path and position in file overwrites the old row.
        return "INSERT OR REPLACE INTO `DbCacheDlSpan` (`task_key`,`file_path`,`pos_in_file`,`pos_in_task`,`span_length`,`time`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCacheDlSpan value) {
        if (value.taskKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskKey);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
        // Numeric fields are primitives and bind directly without a null branch; placeholders 3 to
        // 6 follow the column list in createQuery.
        stmt.bindLong(3, value.positionInFile);
        stmt.bindLong(4, value.positionInTask);
        stmt.bindLong(5, value.spanLength);
        stmt.bindLong(6, value.time);
      }
    };
    this.__deletionAdapterOfCacheDlSpan = new EntityDeletionOrUpdateAdapter<DbCacheDlSpan>(__db) {
      @Override
      public String createQuery() {
        // The match uses the full primary key, so only the one span at that task, file and
        // position is removed, and other spans of the same file stay.
        return "DELETE FROM `DbCacheDlSpan` WHERE `task_key` = ? AND `file_path` = ? AND `pos_in_file` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbCacheDlSpan value) {
        if (value.taskKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskKey);
        }
        if (value.filePath == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.filePath);
        }
        // Only the three key columns are bound; pos_in_task, span_length and time play no part in
        // matching.
        stmt.bindLong(3, value.positionInFile);
      }
    };
    this.__preparedStmtOfDeleteByTaskKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbCacheDlSpan WHERE task_key = ?";
        return _query;
      }
    };
  }

  public void deleteSpan(final DbCacheDlSpan cacheDlSpan) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the entity to the delete statement and executes it; a span with no matching
      // row deletes nothing and raises no error.
      __deletionAdapterOfCacheDlSpan.handle(cacheDlSpan);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public void deleteByTaskKey(final String taskKey) {
    __db.assertNotSuspendingTransaction();
    // The statement is shared and is handed back in the finally block, even if the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTaskKey.acquire();
    // Every span of the task is removed in one statement within one transaction, so either all of
    // them go or none do.
    _stmt.bindString(1, taskKey);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTaskKey.release(_stmt);
    }
  }
}
