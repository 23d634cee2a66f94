/*
 * Implements SearchHistoryDao on a RoomDatabase: each method wraps its SQL in a Callable and hands
 * it to CoroutinesRoom.execute with the caller's Continuation, so the returned Object is the
 * suspend result or a suspension marker. Writes run inside a transaction begun and ended within
 * the same Callable; the two deletes reuse shared prepared statements acquired before and released
 * after each use, and the insert goes through an EntityInsertionAdapter. The read maps cursor rows
 * to SearchHistoryInfo objects and closes the cursor and releases its query in a finally block.
 */
package com.galrifen.player.search.data;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.player.room.entity.SearchHistoryInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

public final class SearchHistoryDao_Impl implements SearchHistoryDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<SearchHistoryInfo> __insertionAdapterOfSearchHistoryInfo;

  public final SharedSQLiteStatement __preparedStmtOfDeleteBySearchKey;

  public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SearchHistoryDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSearchHistoryInfo = new EntityInsertionAdapter<SearchHistoryInfo>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so a new entry with id 0 lets SQLite assign a
        // fresh row id, while a nonzero id replaces the row holding that id.
        return "INSERT OR REPLACE INTO `SearchHistoryInfo` (`id`,`searchKey`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SearchHistoryInfo value) {
        // Positions 1 and 2 follow the column order in the query above.
        stmt.bindLong(1, value.getId());
        // A null key is bound explicitly as SQL NULL instead of being passed to bindString.
        if (value.getSearchKey() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSearchKey());
        }
      }
    };
    this.__preparedStmtOfDeleteBySearchKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SearchHistoryInfo WHERE searchKey = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SearchHistoryInfo";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final SearchHistoryInfo searchHistoryInfo,
      final Continuation<? super Long> continuation) {
    // The true flag runs the callable as a write transaction through Room's coroutine executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the new row id; with REPLACE, a conflicting row is removed and the new one
          // written.
          long _result = __insertionAdapterOfSearchHistoryInfo.insertAndReturnId(searchHistoryInfo);
          // Without this call, endTransaction in the finally block rolls the insert back, which is
          // what happens when insertAndReturnId throws.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteBySearchKey(final String searchKey, final Continuation<? super Integer> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The compiled statement is shared across calls; releasing it in finally returns it even
        // when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySearchKey.acquire();
        // A null key binds NULL, and since "searchKey = NULL" is never true in SQL, such a call
        // deletes nothing and resolves to 0.
        if (searchKey == null) {
          _stmt.bindNull(1);
        } else {
          _stmt.bindString(1, searchKey);
        }
        __db.beginTransaction();
        try {
          // The affected row count becomes the result; a key stored in two rows, for example,
          // returns 2.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteBySearchKey.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
          // The row count is discarded, so the call resolves to Unit whether it removed many rows
          // or none from an empty table.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfDeleteAll.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getAll(final Continuation<? super List<SearchHistoryInfo>> continuation) {
    final String _sql = "SELECT * FROM SearchHistoryInfo ORDER BY id DESC LIMIT 15";
    // Zero bind arguments because the query has no parameters; the statement is released in the
    // finally block after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets cancellation of the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false means this read opens no transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<SearchHistoryInfo>>() {
      @Override
      public List<SearchHistoryInfo> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are resolved once by name before the loop; getColumnIndexOrThrow fails
          // if the result lacks that column.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSearchKey = CursorUtil.getColumnIndexOrThrow(_cursor, "searchKey");
          // Presized to the cursor's row count, which LIMIT 15 caps at 15.
          final List<SearchHistoryInfo> _result = new ArrayList<SearchHistoryInfo>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SearchHistoryInfo _item;
            final String _tmpSearchKey;
            if (_cursor.isNull(_cursorIndexOfSearchKey)) {
              _tmpSearchKey = null;
            } else {
              _tmpSearchKey = _cursor.getString(_cursorIndexOfSearchKey);
            }
            // The key goes through the constructor and the id through setId, so the stored row id
            // overrides whatever id the constructor sets.
            _item = new SearchHistoryInfo(_tmpSearchKey);
            _item.setId(_cursor.getLong(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * No type converters are needed because both columns bind as a long and a String.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
