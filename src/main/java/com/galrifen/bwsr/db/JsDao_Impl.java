package com.galrifen.bwsr.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.bwsr.db.entity.DBJsUpdateRecord;

import java.util.ArrayList;
import java.util.List;

public final class JsDao_Impl implements JsDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBJsUpdateRecord> __insertionAdapter;

  private final EntityDeletionOrUpdateAdapter<DBJsUpdateRecord> __deletionAdapter;

  public JsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapter = new EntityInsertionAdapter<DBJsUpdateRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `js_update_record` (`id`,`lastTime`,`type`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBJsUpdateRecord value) {
        DaoBinds.bindString(stmt, 1, value.getId());
        stmt.bindLong(2, value.getLastTime());
        DaoBinds.bindString(stmt, 3, value.getType());
      }
    };
    this.__deletionAdapter = new EntityDeletionOrUpdateAdapter<DBJsUpdateRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `js_update_record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBJsUpdateRecord value) {
        DaoBinds.bindString(stmt, 1, value.getId());
      }
    };
  }

  @Override
  public List<DBJsUpdateRecord> getAllRecords() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM js_update_record", 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _id = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _lastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastTime");
      final int _type = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final List<DBJsUpdateRecord> _result = new ArrayList<DBJsUpdateRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(new DBJsUpdateRecord(_cursor.getString(_id), _cursor.getLong(_lastTime), _cursor.getString(_type)));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertRecordList(List<DBJsUpdateRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapter.insert(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(List<DBJsUpdateRecord> records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapter.handleMultiple(records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
