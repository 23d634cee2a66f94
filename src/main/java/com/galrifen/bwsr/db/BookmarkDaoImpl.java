package com.galrifen.bwsr.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.bwsr.db.entity.DBBookmark;

import java.util.ArrayList;
import java.util.List;

public final class BookmarkDaoImpl implements BookmarkDao {
  public final RoomDatabase database;

  public final BitmapConverter converters = new BitmapConverter();

  public final EntityInsertionAdapter<DBBookmark> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<DBBookmark> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<DBBookmark> updateAdapter;

  public BookmarkDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<DBBookmark>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `browser_bookmark` (`id`,`title`,`url`,`favicon`,`rank`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBBookmark value) {
        stmt.bindLong(1, value.getId());
        bindRow(stmt, value);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DBBookmark>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `browser_bookmark` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBBookmark value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DBBookmark>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `browser_bookmark` SET `id` = ?,`title` = ?,`url` = ?,`favicon` = ?,`rank` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBBookmark value) {
        stmt.bindLong(1, value.getId());
        bindRow(stmt, value);
        stmt.bindLong(6, value.getId());
      }
    };
  }

  // Binds title, url, favicon and rank to placeholders 2 to 5.
  private void bindRow(SupportSQLiteStatement stmt, DBBookmark value) {
    DaoBinds.bindString(stmt, 2, value.getTitle());
    DaoBinds.bindString(stmt, 3, value.getUrl());
    DaoBinds.bindBlob(stmt, 4, converters.toBytes(value.getFavicon()));
    stmt.bindDouble(5, value.getRank());
  }

  @Override
  public List<DBBookmark> getAllBookmarks() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM browser_bookmark ORDER BY rank", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _title = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _url = CursorUtil.getColumnIndexOrThrow(_cursor, "url");
      final int _favicon = CursorUtil.getColumnIndexOrThrow(_cursor, "favicon");
      final int _rank = CursorUtil.getColumnIndexOrThrow(_cursor, "rank");
      final List<DBBookmark> _result = new ArrayList<DBBookmark>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new DBBookmark(_cursor.getLong(_id), _cursor.getString(_title), _cursor.getString(_url),
            converters.toBitmap(_cursor.getBlob(_favicon)), _cursor.getFloat(_rank)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int deleteBookmarks(List<DBBookmark> bookmarks) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      int _total = deletionAdapter.handleMultiple(bookmarks);
      database.setTransactionSuccessful();
      return _total;
    } finally {
      database.endTransaction();
    }
  }
}
