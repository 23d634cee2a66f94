/*
 * Implements ActionRecordDao on a RoomDatabase. insert writes through an INSERT OR REPLACE adapter
 * inside a transaction, so a record whose action already has a row replaces that row. findByAction
 * runs a parameterised SELECT and maps the first row to an ActionRecord, or returns null when
 * nothing matches.
 */
package com.galrifen.localstat;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class ActionRecordDaoImpl implements ActionRecordDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<ActionRecord> __insertionAdapterOfActionRecord;

  public ActionRecordDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Binds action, value and utime to placeholders 1–3 in column order; a null action is bound as
    // SQL NULL.
    this.__insertionAdapterOfActionRecord = new EntityInsertionAdapter<ActionRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ActionRecord` (`action`,`value`,`utime`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ActionRecord value) {
        if (value.action == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.action);
        }
        stmt.bindLong(2, value.value);
        stmt.bindLong(3, value.utime);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM ActionRecord WHERE `action` = ?";
        return _query;
      }
    };
  }

  public void insert(ActionRecord record) {
    __db.assertNotSuspendingTransaction();
    // The transaction commits only if the insert returns without throwing; endTransaction in the
    // finally block rolls it back otherwise.
    __db.beginTransaction();
    try {
      __insertionAdapterOfActionRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  public ActionRecord findByAction(String action) {
    final String _sql = "SELECT * FROM ActionRecord WHERE `action` = ?";
    // Acquires a pooled query with one argument slot; it is released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (action == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, action);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name and throw if a column is missing from the result.
      final int _cursorIndexOfAction = CursorUtil.getColumnIndexOrThrow(_cursor, "action");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfUtime = CursorUtil.getColumnIndexOrThrow(_cursor, "utime");
      final ActionRecord _result;
      // Only the first row is read; action is the table's primary key, so there is at most one.
      if(_cursor.moveToFirst()) {
        final String _tmpAction;
        _tmpAction = _cursor.getString(_cursorIndexOfAction);
        final long _tmpValue;
        _tmpValue = _cursor.getLong(_cursorIndexOfValue);
        final long _tmpUtime;
        _tmpUtime = _cursor.getLong(_cursorIndexOfUtime);
        _result = new ActionRecord(_tmpAction,_tmpValue,_tmpUtime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
