/*
 * Implements resume-data storage over the DbBtResumeData table, which holds one row per task key.
 * The constructor builds two reusable statements: an INSERT OR REPLACE adapter, so inserting for
 * an existing key overwrites its blob, and a shared delete statement. Writes run inside a
 * transaction that commits only when setTransactionSuccessful is reached. Reads go through a
 * pooled query that maps at most the first matching row.
 */
package com.galrifen.dl.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import android.database.Cursor;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class BtResumeDataDao_Impl implements BtResumeDataDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<DbBtResumeData> __insertionAdapterOfBtResumeData;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByTaskKey;

  public BtResumeDataDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBtResumeData = new EntityInsertionAdapter<DbBtResumeData>(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is task_key and placeholder 2 is resume_data, which is the order bind
        // below fills them in.
        return "INSERT OR REPLACE INTO `DbBtResumeData` (`task_key`,`resume_data`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbBtResumeData value) {
        // A null field binds SQL NULL, which the table's NOT NULL columns do not accept.
        if (value.taskKey == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.taskKey);
        }
        if (value.resumeData == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindBlob(2, value.resumeData);
        }
      }
    };
    this.__preparedStmtOfDeleteByTaskKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DbBtResumeData WHERE task_key = ?";
        return _query;
      }
    };
  }

  public void deleteByTaskKey(final String taskKey) {
    // Room check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The statement is shared, so it is acquired here and returned to the pool in the finally
    // block, whether or not the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTaskKey.acquire();
    int _argIndex = 1;
    if (taskKey == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, taskKey);
    }
    // If setTransactionSuccessful is never reached, endTransaction rolls the delete back.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByTaskKey.release(_stmt);
    }
  }
  /**
   * The stored resume data of one task, or null when the task has none.
   */
  public DbBtResumeData getByTaskKey(final String taskKey) {
    // Pooled query with one bind slot; it is released in the finally block after the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM DbBtResumeData WHERE task_key = ?", 1);
    _statement.bindString(1, taskKey);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only the first row is read, and because task_key is the primary key there is at most one
      // row.
      return _cursor.moveToFirst() ? new DbBtResumeData(_cursor.getString(_cursor.getColumnIndexOrThrow("task_key")),
          _cursor.getBlob(_cursor.getColumnIndexOrThrow("resume_data"))) : null;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public void insert(final DbBtResumeData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Because the insert is INSERT OR REPLACE, a row with the same task_key is replaced rather
      // than duplicated.
      __insertionAdapterOfBtResumeData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
