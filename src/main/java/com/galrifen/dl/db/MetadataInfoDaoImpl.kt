/*
 * Stores, loads and removes DbMetadataInfo rows through Room adapters and pooled queries. The ext
 * map is written as Gson JSON and read back with a TypeToken for Map<String, String>, both through
 * GsonUtils.gson. Inserts and deletes run in their own transaction, while reads use a pooled query
 * released in finally. Every call blocks and must not run inside a suspending transaction.
 */
package com.galrifen.dl.db

import android.database.Cursor
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import androidx.sqlite.db.SupportSQLiteStatement
import com.google.gson.reflect.TypeToken
import com.galrifen.base.utils.GsonUtils
import java.lang.reflect.Type

@Suppress("UNCHECKED_CAST")
internal class MetadataInfoDaoImpl(__db: RoomDatabase) : MetadataInfoDao {
  /**
   * Database backing every statement here; fixed in init.
   */
  private val __db: RoomDatabase

  private val __mapConverter: StringMapConverter

  /**
   * Reused by insert; INSERT OR REPLACE overwrites a row that clashes on its key instead of
   * failing.
   */
  private val __insertionAdapterOfDbMetadataInfo: EntityInsertionAdapter<DbMetadataInfo>

  /**
   * Shared DELETE statement that deleteByTaskKey acquires and releases on each call, so its
   * compiled form can be reused.
   */
  private val __preparedStmtOfDeleteByTaskKey: SharedSQLiteStatement
  init {
    this.__db = __db
    this.__mapConverter = StringMapConverter()
    this.__insertionAdapterOfDbMetadataInfo = object : EntityInsertionAdapter<DbMetadataInfo>(__db) {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `DbMetadataInfo` (`task_key`,`redirect_url`,`content_length`,`content_type`,`ext`) VALUES (?,?,?,?,?)"

      // Binds task_key, redirect_url, content_length, content_type and ext to placeholders 1 to 5
      // in that order; actualUrl goes into the redirect_url column.
      protected override fun bind(statement: SupportSQLiteStatement, `value`: DbMetadataInfo) {
        if (`value`.taskKey == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, `value`.taskKey)
        }
        if (`value`.actualUrl == null) {
          statement.bindNull(2)
        } else {
          statement.bindString(2, `value`.actualUrl)
        }
        statement.bindLong(3, `value`.contentLength)
        if (`value`.contentType == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, `value`.contentType)
        }
        // Gson writes a null map as the text null, which findByTaskKey's fromJson turns back into
        // a null map.
        val _tmp: String? = GsonUtils.gson.toJson(value.ext)
        statement.bindString(5, _tmp)
      }
    }
    // Built but never kept; deletions go through the prepared statement below.
    object : EntityDeletionOrUpdateAdapter<DbMetadataInfo>(__db) {
      protected override fun createQuery(): String = "DELETE FROM `DbMetadataInfo` WHERE `task_key` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, `value`: DbMetadataInfo) {
        if (`value`.taskKey == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, `value`.taskKey)
        }
      }
    }
    this.__preparedStmtOfDeleteByTaskKey = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM DbMetadataInfo WHERE task_key = ?"
    }
  }

  public override fun insert(metadataInfo: DbMetadataInfo) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfDbMetadataInfo.insert(metadataInfo)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Returns the row for the key, or null if there is none. A null key binds SQL NULL, which =
   * never matches, so the result is then null.
   */
  public override fun findByTaskKey(taskKey: String?): DbMetadataInfo? {
    val _sql: String = "SELECT * FROM DbMetadataInfo WHERE task_key = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    if (taskKey == null) {
      _statement.bindNull(1)
    } else {
      _statement.bindString(1, taskKey)
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _cursorIndexOfTaskKey: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "task_key")
      val _cursorIndexOfRedirectUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "redirect_url")
      val _cursorIndexOfContentLength: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length")
      val _cursorIndexOfContentType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type")
      val _cursorIndexOfExt: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "ext")
      val _result: DbMetadataInfo?
      if (_cursor.moveToFirst()) {
        val _tmpTaskKey: String
        _tmpTaskKey = _cursor.getString(_cursorIndexOfTaskKey)
        val _tmpRedirectUrl: String
        _tmpRedirectUrl = _cursor.getString(_cursorIndexOfRedirectUrl)
        val _tmpContentLength: Long
        _tmpContentLength = _cursor.getLong(_cursorIndexOfContentLength)
        val _tmpContentType: String
        _tmpContentType = _cursor.getString(_cursorIndexOfContentType)
        val _tmpExt: Map<String, String>?
        val _tmp: String? = _cursor.getString(_cursorIndexOfExt)
        // The anonymous TypeToken subclass keeps the Map<String, String> type arguments, which
        // erasure would otherwise drop, so Gson builds a map of strings.
        val _tmp_1: Type = object : TypeToken<Map<String, String>>() {
        }.getType()
        _tmpExt = GsonUtils.gson.fromJson<Map<String, String>>(_tmp, _tmp_1)
        _result = DbMetadataInfo(_tmpTaskKey, _tmpRedirectUrl, _tmpContentLength, _tmpContentType,
            _tmpExt)
      } else {
        _result = null
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Deletes every row with the given key inside its own transaction. The key is bound before the
   * transaction starts, and the statement is released in finally, after endTransaction, so it
   * returns to the shared slot even when the delete throws.
   */
  public override fun deleteByTaskKey(taskKey: String?) {
    __db.assertNotSuspendingTransaction()
    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteByTaskKey.acquire()
    _stmt.bindString(1, taskKey)
    __db.beginTransaction()
    try {
      _stmt.executeUpdateDelete()
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
      __preparedStmtOfDeleteByTaskKey.release(_stmt)
    }
  }
}
