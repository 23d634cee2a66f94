package com.galrifen.bwsr.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.bwsr.db.entity.DBBrowserTab;

import java.util.ArrayList;
import java.util.List;

public final class BrowserTabDao_Impl implements BrowserTabDao {
  private final RoomDatabase __db;

  private final BitmapConverter __bitmapConverter = new BitmapConverter();

  private final EntityInsertionAdapter<DBBrowserTab> __insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<DBBrowserTab> __updateAdapter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfClearAll;

  public BrowserTabDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<DBBrowserTab>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `browser_tab` (`id`,`url`,`title`,`favicon`,`history`,`parentId`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBBrowserTab value) {
        stmt.bindLong(1, value.getId());
        bindRow(stmt, value);
      }
    };
    this.__updateAdapter = new EntityDeletionOrUpdateAdapter<DBBrowserTab>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `browser_tab` SET `id` = ?,`url` = ?,`title` = ?,`favicon` = ?,`history` = ?,`parentId` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBBrowserTab value) {
        stmt.bindLong(1, value.getId());
        bindRow(stmt, value);
        stmt.bindLong(7, value.getId());
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM browser_tab WHERE id = ?";
      }
    };
    this.__preparedStmtOfClearAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM browser_tab";
      }
    };
  }

  private void bindRow(SupportSQLiteStatement stmt, DBBrowserTab value) {
    DaoBinds.bindString(stmt, 2, value.getUrl());
    DaoBinds.bindString(stmt, 3, value.getTitle());
    DaoBinds.bindBlob(stmt, 4, __bitmapConverter.toBytes(value.getFavicon()));
    DaoBinds.bindBlob(stmt, 5, value.getHistory());
    if (value.getParentId() == null) {
      stmt.bindNull(6);
    } else {
      stmt.bindLong(6, value.getParentId());
    }
  }

  @Override
  public long insert(DBBrowserTab tab) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapter.insertAndReturnId(tab);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(DBBrowserTab tab) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = __updateAdapter.handle(tab);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int deleteById(long id) {
    return execute(__preparedStmtOfDeleteById, id);
  }

  @Override
  public void clearAll() {
    execute(__preparedStmtOfClearAll, null);
  }

  private int execute(SharedSQLiteStatement shared, Long id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    if (id != null) {
      _stmt.bindLong(1, id);
    }
    __db.beginTransaction();
    try {
      int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      shared.release(_stmt);
    }
  }

  @Override
  public List<DBBrowserTab> getAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM browser_tab ORDER BY id", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _url = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _favicon = CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
      final int _history = CursorUtil.getColumnIndexOrThrow(_cursor, "history");
      final int _parentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parentId");
      final List<DBBrowserTab> _result = new ArrayList<DBBrowserTab>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new DBBrowserTab(_cursor.getLong(_id), _cursor.getString(_url), _cursor.getString(_title),
            __bitmapConverter.toBitmap(_cursor.getBlob(_favicon)), _cursor.getBlob(_history),
            _cursor.isNull(_parentId) ? null : _cursor.getLong(_parentId)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
