/*
 * Runs the IgnorePathDao operations against a RoomDatabase. Inserts go through one
 * EntityInsertionAdapter inside a transaction. The lookup binds the path type to a pooled
 * RoomSQLiteQuery and maps each cursor row to an IgnorePath. The delete hands its SQL and list to
 * DaoSql.update.
 */
package com.galrifen.md.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.md.database.entity.IgnorePath;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IgnorePathDaoImpl implements IgnorePathDao {
  // Database that the adapter and the lookup run against, held for the life of this object.
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<IgnorePath> __insertionAdapterOfIgnorePath;

  public IgnorePathDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // Built once and reused by every insert; its INSERT OR REPLACE statement overwrites a row that
    // conflicts with a stored one instead of failing.
    this.__insertionAdapterOfIgnorePath = new EntityInsertionAdapter<IgnorePath>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `ignore_path` (`path`,`path_type`,`add_date`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, IgnorePath value) {
        // The path binds NULL when the getter returns null; type and date are primitives and
        // always bind as longs at positions 2 and 3.
        if (value.getPath() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPath());
        }
        stmt.bindLong(2, value.getPathType());
        stmt.bindLong(3, value.getAddDate());
      }
    };
  }

  @Override
  public void insertIgnorePaths(List<IgnorePath> paths) {
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction, so if any row throws, setTransactionSuccessful
    // is skipped and endTransaction rolls back every row of the batch.
    __db.beginTransaction();
    try {
      __insertionAdapterOfIgnorePath.insert(paths);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteIgnorePaths(List<String> paths) {
    final String _sql = "DELETE FROM ignore_path WHERE LOWER(path) IN (:paths)";
    DaoSql.update(__db, _sql, new Object[] {paths});
  }

  @Override
  public List<IgnorePath> findByPathType(int pathType) {
    final String _sql = "SELECT * FROM ignore_path where path_type = ? ORDER BY add_date DESC";
    // The count passed to acquire is the number of bind arguments, here one for path_type; release
    // in the finally block returns the statement to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, pathType);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfPathType = CursorUtil.getColumnIndexOrThrow(_cursor, "path_type");
      final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "add_date");
      // Capacity comes from the row count; when no row has this type, the result is an empty list,
      // never null, ordered newest add_date first.
      final List<IgnorePath> _result = new ArrayList<IgnorePath>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final IgnorePath _item;
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final int _tmpPathType;
        _tmpPathType = _cursor.getInt(_cursorIndexOfPathType);
        final long _tmpAddDate;
        _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
        _item = new IgnorePath(_tmpPath,_tmpPathType,_tmpAddDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
