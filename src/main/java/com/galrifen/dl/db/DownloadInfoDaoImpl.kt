/*
 * Reads and writes DbDownloadInfo rows through Room's low-level adapters and pooled queries.
 * Inserts and deletes each run inside their own transaction, using an adapter built once in init
 * that binds entity fields to numbered placeholders. Reads acquire a pooled RoomSQLiteQuery, map
 * every column by name into a new DbDownloadInfo, and close the cursor and release the query in
 * finally. The url column is written as GsonUtils JSON of downloadUrl but parsed back through
 * DownloadUrlConverter, so both sides must agree on the format. Every call blocks and asserts it
 * is not inside a suspending transaction.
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
import androidx.room.util.StringUtil
import androidx.sqlite.db.SupportSQLiteStatement
import com.galrifen.base.utils.GsonUtils
import com.galrifen.dl.publish.DownloadUrl

@Suppress("UNCHECKED_CAST")
internal class DownloadInfoDaoImpl(__db: RoomDatabase) : DownloadInfoDao {
  /**
   * Database that every query, adapter and transaction in this class runs against; set once in
   * init.
   */
  internal val __db: RoomDatabase

  /**
   * Decodes the stored url string back into a DownloadUrl when rows are read; the write path does
   * not use it.
   */
  private val __converter: DownloadUrlConverter

  /**
   * Built once and reused by insert; binds 21 values in the column order of its INSERT statement.
   */
  private val __insertionAdapterOfDbDownloadInfo: EntityInsertionAdapter<DbDownloadInfo>

  /**
   * Used by delete; it matches rows on task_key alone, so the other field values of the passed
   * entity play no part.
   */
  private val __deletionAdapterOfDbDownloadInfo: EntityDeletionOrUpdateAdapter<DbDownloadInfo>

  internal val __preparedStmtOfDelete: SharedSQLiteStatement
  /**
   * The adapters are created here, once, so each DAO call reuses the same statement objects on the
   * same database.
   */
  init {
    this.__db = __db
    this.__converter = DownloadUrlConverter()
    this.__insertionAdapterOfDbDownloadInfo = object : EntityInsertionAdapter<DbDownloadInfo>(__db) {
      // INSERT OR REPLACE means a row that clashes on a unique or primary key is removed and
      // rewritten with the new values instead of failing the insert.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `DbDownloadInfo` (`task_key`,`url`,`file_dir`,`file_name`,`thread_count`,`part_support`,`state`,`content_length`,`content_type`,`error_code`,`error_reason`,`create_time`,`update_time`,`retry_count`,`download_duration`,`request_range_align`,`request_range_length`,`ext_info_data`,`download_source`,`referrer`,`limit_bytes_per_sec`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Placeholder indexes follow the column list above: task_key is 1, url is 2, and so on up to
      // limit_bytes_per_sec at 21. Adding a column means changing both the list and every index
      // after it.
      protected override fun bind(statement: SupportSQLiteStatement, `value`: DbDownloadInfo) {
        if (`value`.taskKey == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, `value`.taskKey)
        }
        // The url column holds Gson JSON of the DownloadUrl, not a plain URL string.
        val _tmp: String? = GsonUtils.toJson(value.downloadUrl)
        statement.bindString(2, _tmp)
        if (`value`.fileDir == null) {
          statement.bindNull(3)
        } else {
          statement.bindString(3, `value`.fileDir)
        }
        if (`value`.fileName == null) {
          statement.bindNull(4)
        } else {
          statement.bindString(4, `value`.fileName)
        }
        statement.bindLong(5, `value`.threadCount.toLong())
        // Booleans are stored as integers, true as 1 and false as 0; reads treat any nonzero value
        // as true.
        val _tmp_1: Int = if (`value`.partSupport) 1 else 0
        statement.bindLong(6, _tmp_1.toLong())
        if (`value`.state == null) {
          statement.bindNull(7)
        } else {
          statement.bindString(7, `value`.state)
        }
        statement.bindLong(8, `value`.contentLength)
        if (`value`.contentType == null) {
          statement.bindNull(9)
        } else {
          statement.bindString(9, `value`.contentType)
        }
        statement.bindLong(10, `value`.errorCode.toLong())
        if (`value`.errorReason == null) {
          statement.bindNull(11)
        } else {
          statement.bindString(11, `value`.errorReason)
        }
        statement.bindLong(12, `value`.createTime)
        statement.bindLong(13, `value`.updateTime)
        statement.bindLong(14, `value`.retryCount.toLong())
        statement.bindLong(15, `value`.downloadDuration)
        val _tmp_2: Int = if (`value`.requestRangeAlign) 1 else 0
        statement.bindLong(16, _tmp_2.toLong())
        statement.bindLong(17, `value`.requestRangeLength)
        if (`value`.extInfoData == null) {
          statement.bindNull(18)
        } else {
          statement.bindString(18, `value`.extInfoData)
        }
        if (`value`.downloadSource == null) {
          statement.bindNull(19)
        } else {
          statement.bindString(19, `value`.downloadSource)
        }
        if (`value`.referrer == null) {
          statement.bindNull(20)
        } else {
          statement.bindString(20, `value`.referrer)
        }
        // Copied to a local so the nullable Long is checked and unboxed once; a null limit is
        // stored as SQL NULL.
        val _tmpLimitBytesPerSec: Long? = `value`.limitBytesPerSec
        if (_tmpLimitBytesPerSec == null) {
          statement.bindNull(21)
        } else {
          statement.bindLong(21, _tmpLimitBytesPerSec)
        }
      }
    }
    this.__deletionAdapterOfDbDownloadInfo = object : EntityDeletionOrUpdateAdapter<DbDownloadInfo>(__db) {
      // Only task_key appears in the WHERE clause, so deletion matches on the key alone.
      protected override fun createQuery(): String = "DELETE FROM `DbDownloadInfo` WHERE `task_key` = ?"

      protected override fun bind(statement: SupportSQLiteStatement, `value`: DbDownloadInfo) {
        if (`value`.taskKey == null) {
          statement.bindNull(1)
        } else {
          statement.bindString(1, `value`.taskKey)
        }
      }
    }
    this.__preparedStmtOfDelete = object : SharedSQLiteStatement(__db) {
      public override fun createQuery(): String = "DELETE FROM DbDownloadInfo WHERE task_key = ?"
    }
  }

  /**
   * Returns the first row whose task_key equals the argument, or null if none matches. A null
   * argument binds SQL NULL, and because = never matches NULL, the result is then null.
   */
  public override fun getByTaskKey(taskKey: String?): DbDownloadInfo? {
    val _sql: String = "SELECT * FROM DbDownloadInfo WHERE task_key = ?"
    // Pooled query with one argument slot; it must be released in finally so the pool can hand it
    // out again.
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    if (taskKey == null) {
      _statement.bindNull(1)
    } else {
      _statement.bindString(1, taskKey)
    }
    // Fails fast when called from within a suspending Room transaction, which this blocking query
    // cannot join.
    __db.assertNotSuspendingTransaction()
    // The false argument tells DBUtil not to copy the cursor into memory; the cursor stays live
    // until it is closed below.
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      // Each index is looked up by name once per query; a missing column throws
      // IllegalArgumentException rather than reading the wrong field.
      val _cursorIndexOfTaskKey: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "task_key")
      val _cursorIndexOfUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfFileDir: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "file_dir")
      val _cursorIndexOfFileName: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name")
      val _cursorIndexOfThreadCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thread_count")
      val _cursorIndexOfPartSupport: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "part_support")
      val _cursorIndexOfState: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "state")
      val _cursorIndexOfContentLength: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length")
      val _cursorIndexOfContentType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type")
      val _cursorIndexOfErrorCode: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code")
      val _cursorIndexOfErrorReason: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "error_reason")
      val _cursorIndexOfCreateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time")
      val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
      val _cursorIndexOfRetryCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count")
      val _cursorIndexOfDownloadDuration: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "download_duration")
      val _cursorIndexOfRequestRangeAlign: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "request_range_align")
      val _cursorIndexOfRequestRangeLength: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "request_range_length")
      val _cursorIndexOfExtInfoData: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_info_data")
      val _cursorIndexOfDownloadSource: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "download_source")
      val _cursorIndexOfReferrer: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "referrer")
      val _cursorIndexOfLimitBytesPerSec: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_bytes_per_sec")
      val _result: DbDownloadInfo?
      if (_cursor.moveToFirst()) {
        val _tmpTaskKey: String?
        if (_cursor.isNull(_cursorIndexOfTaskKey)) {
          _tmpTaskKey = null
        } else {
          _tmpTaskKey = _cursor.getString(_cursorIndexOfTaskKey)
        }
        // The url value is forced non-null before parsing, so a row with a NULL url throws
        // NullPointerException.
        val _tmp: String? = _cursor.getString(_cursorIndexOfUrl)
        val _tmpUrl: DownloadUrl? = __converter.parseDownloadUrl(_tmp!!)
        val _tmpFileDir: String?
        if (_cursor.isNull(_cursorIndexOfFileDir)) {
          _tmpFileDir = null
        } else {
          _tmpFileDir = _cursor.getString(_cursorIndexOfFileDir)
        }
        val _tmpFileName: String?
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
        }
        val _tmpThreadCount: Int
        _tmpThreadCount = _cursor.getInt(_cursorIndexOfThreadCount)
        val _tmpPartSupport: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfPartSupport)
        // Any nonzero stored integer maps to true, matching the 1 or 0 written by the insertion
        // adapter.
        _tmpPartSupport = _tmp_1 != 0
        val _tmpState: String?
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState)
        }
        val _tmpContentLength: Long
        _tmpContentLength = _cursor.getLong(_cursorIndexOfContentLength)
        val _tmpContentType: String?
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType)
        }
        val _tmpErrorCode: Int
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode)
        val _tmpErrorReason: String?
        if (_cursor.isNull(_cursorIndexOfErrorReason)) {
          _tmpErrorReason = null
        } else {
          _tmpErrorReason = _cursor.getString(_cursorIndexOfErrorReason)
        }
        val _tmpCreateTime: Long
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
        val _tmpUpdateTime: Long
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
        val _tmpRetryCount: Int
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount)
        val _tmpDownloadDuration: Long
        _tmpDownloadDuration = _cursor.getLong(_cursorIndexOfDownloadDuration)
        val _tmpRequestRangeAlign: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequestRangeAlign)
        _tmpRequestRangeAlign = _tmp_2 != 0
        val _tmpRequestRangeLength: Long
        _tmpRequestRangeLength = _cursor.getLong(_cursorIndexOfRequestRangeLength)
        val _tmpExtInfoData: String?
        if (_cursor.isNull(_cursorIndexOfExtInfoData)) {
          _tmpExtInfoData = null
        } else {
          _tmpExtInfoData = _cursor.getString(_cursorIndexOfExtInfoData)
        }
        val _tmpDownloadSource: String?
        if (_cursor.isNull(_cursorIndexOfDownloadSource)) {
          _tmpDownloadSource = null
        } else {
          _tmpDownloadSource = _cursor.getString(_cursorIndexOfDownloadSource)
        }
        val _tmpReferrer: String?
        if (_cursor.isNull(_cursorIndexOfReferrer)) {
          _tmpReferrer = null
        } else {
          _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer)
        }
        // limit_bytes_per_sec is the only numeric column checked for NULL, so it is the only
        // number that can come back null.
        val _tmpLimitBytesPerSec: Long?
        if (_cursor.isNull(_cursorIndexOfLimitBytesPerSec)) {
          _tmpLimitBytesPerSec = null
        } else {
          _tmpLimitBytesPerSec = _cursor.getLong(_cursorIndexOfLimitBytesPerSec)
        }
        // task_key, url, file_dir, file_name, state and content_type are forced non-null here, so
        // a NULL in any of them makes the whole lookup throw. error_reason, ext_info_data,
        // download_source, referrer and the rate limit may stay null.
        _result = DbDownloadInfo(_tmpTaskKey!!, _tmpUrl!!, _tmpFileDir!!, _tmpFileName!!, _tmpThreadCount,
            _tmpPartSupport, _tmpState!!, _tmpContentLength, _tmpContentType!!, _tmpErrorCode,
            _tmpErrorReason, _tmpCreateTime, _tmpUpdateTime, _tmpRetryCount, _tmpDownloadDuration,
            _tmpRequestRangeAlign, _tmpRequestRangeLength, _tmpExtInfoData, _tmpDownloadSource,
            _tmpReferrer, _tmpLimitBytesPerSec)
      } else {
        _result = null
      }
      return _result
    } finally {
      // The cursor is closed first, so the pooled query is returned only after its results are no
      // longer read.
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Returns every row whose state is one of the given values, newest update_time first. The IN
   * list gets one placeholder per argument. For example, states "a" and "b" produce "SELECT * FROM
   * DbDownloadInfo WHERE state in (?,?) ORDER BY update_time DESC", with "a" bound at 1 and "b" at
   * 2. A null entry binds SQL NULL, which IN never matches.
   */
  public override fun getByStates(vararg states: String?): List<DbDownloadInfo> {
    val _stringBuilder: StringBuilder = StringUtil.newStringBuilder()
    _stringBuilder.append("SELECT ")
    _stringBuilder.append("*")
    _stringBuilder.append(" FROM DbDownloadInfo WHERE state in (")
    val _inputSize: Int = states.size
    // Appends comma-separated question marks, one per state, inside the open IN clause.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(") ORDER BY update_time DESC")
    val _sql: String = _stringBuilder.toString()
    // The argument count equals the number of states because the query has no other placeholders.
    val _argCount: Int = 0 + _inputSize
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
    // SQLite argument indexes start at 1, hence this starting value.
    var _argIndex: Int = 1
    for (_item: String? in states) {
      if (_item == null) {
        _statement.bindNull(_argIndex)
      } else {
        _statement.bindString(_argIndex, _item)
      }
      _argIndex++
    }
    __db.assertNotSuspendingTransaction()
    val _cursor: Cursor = DBUtil.query(__db, _statement, false, null)
    try {
      val _cursorIndexOfTaskKey: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "task_key")
      val _cursorIndexOfUrl: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "url")
      val _cursorIndexOfFileDir: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "file_dir")
      val _cursorIndexOfFileName: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "file_name")
      val _cursorIndexOfThreadCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "thread_count")
      val _cursorIndexOfPartSupport: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "part_support")
      val _cursorIndexOfState: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "state")
      val _cursorIndexOfContentLength: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_length")
      val _cursorIndexOfContentType: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "content_type")
      val _cursorIndexOfErrorCode: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "error_code")
      val _cursorIndexOfErrorReason: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "error_reason")
      val _cursorIndexOfCreateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time")
      val _cursorIndexOfUpdateTime: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time")
      val _cursorIndexOfRetryCount: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "retry_count")
      val _cursorIndexOfDownloadDuration: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "download_duration")
      val _cursorIndexOfRequestRangeAlign: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "request_range_align")
      val _cursorIndexOfRequestRangeLength: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "request_range_length")
      val _cursorIndexOfExtInfoData: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "ext_info_data")
      val _cursorIndexOfDownloadSource: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "download_source")
      val _cursorIndexOfReferrer: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "referrer")
      val _cursorIndexOfLimitBytesPerSec: Int = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_bytes_per_sec")
      // Sized from the cursor's row count so that adding rows never grows the list.
      val _result: MutableList<DbDownloadInfo> = ArrayList<DbDownloadInfo>(_cursor.getCount())
      // Each row becomes a new DbDownloadInfo under the same mapping and null rules as
      // getByTaskKey; one row that breaks them throws, and the whole list is lost.
      while (_cursor.moveToNext()) {
        val _item_1: DbDownloadInfo
        val _tmpTaskKey: String?
        if (_cursor.isNull(_cursorIndexOfTaskKey)) {
          _tmpTaskKey = null
        } else {
          _tmpTaskKey = _cursor.getString(_cursorIndexOfTaskKey)
        }
        val _tmp: String? = _cursor.getString(_cursorIndexOfUrl)
        val _tmpUrl: DownloadUrl? = __converter.parseDownloadUrl(_tmp!!)
        val _tmpFileDir: String?
        if (_cursor.isNull(_cursorIndexOfFileDir)) {
          _tmpFileDir = null
        } else {
          _tmpFileDir = _cursor.getString(_cursorIndexOfFileDir)
        }
        val _tmpFileName: String?
        if (_cursor.isNull(_cursorIndexOfFileName)) {
          _tmpFileName = null
        } else {
          _tmpFileName = _cursor.getString(_cursorIndexOfFileName)
        }
        val _tmpThreadCount: Int
        _tmpThreadCount = _cursor.getInt(_cursorIndexOfThreadCount)
        val _tmpPartSupport: Boolean
        val _tmp_1: Int
        _tmp_1 = _cursor.getInt(_cursorIndexOfPartSupport)
        _tmpPartSupport = _tmp_1 != 0
        val _tmpState: String?
        if (_cursor.isNull(_cursorIndexOfState)) {
          _tmpState = null
        } else {
          _tmpState = _cursor.getString(_cursorIndexOfState)
        }
        val _tmpContentLength: Long
        _tmpContentLength = _cursor.getLong(_cursorIndexOfContentLength)
        val _tmpContentType: String?
        if (_cursor.isNull(_cursorIndexOfContentType)) {
          _tmpContentType = null
        } else {
          _tmpContentType = _cursor.getString(_cursorIndexOfContentType)
        }
        val _tmpErrorCode: Int
        _tmpErrorCode = _cursor.getInt(_cursorIndexOfErrorCode)
        val _tmpErrorReason: String?
        if (_cursor.isNull(_cursorIndexOfErrorReason)) {
          _tmpErrorReason = null
        } else {
          _tmpErrorReason = _cursor.getString(_cursorIndexOfErrorReason)
        }
        val _tmpCreateTime: Long
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime)
        val _tmpUpdateTime: Long
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime)
        val _tmpRetryCount: Int
        _tmpRetryCount = _cursor.getInt(_cursorIndexOfRetryCount)
        val _tmpDownloadDuration: Long
        _tmpDownloadDuration = _cursor.getLong(_cursorIndexOfDownloadDuration)
        val _tmpRequestRangeAlign: Boolean
        val _tmp_2: Int
        _tmp_2 = _cursor.getInt(_cursorIndexOfRequestRangeAlign)
        _tmpRequestRangeAlign = _tmp_2 != 0
        val _tmpRequestRangeLength: Long
        _tmpRequestRangeLength = _cursor.getLong(_cursorIndexOfRequestRangeLength)
        val _tmpExtInfoData: String?
        if (_cursor.isNull(_cursorIndexOfExtInfoData)) {
          _tmpExtInfoData = null
        } else {
          _tmpExtInfoData = _cursor.getString(_cursorIndexOfExtInfoData)
        }
        val _tmpDownloadSource: String?
        if (_cursor.isNull(_cursorIndexOfDownloadSource)) {
          _tmpDownloadSource = null
        } else {
          _tmpDownloadSource = _cursor.getString(_cursorIndexOfDownloadSource)
        }
        val _tmpReferrer: String?
        if (_cursor.isNull(_cursorIndexOfReferrer)) {
          _tmpReferrer = null
        } else {
          _tmpReferrer = _cursor.getString(_cursorIndexOfReferrer)
        }
        val _tmpLimitBytesPerSec: Long?
        if (_cursor.isNull(_cursorIndexOfLimitBytesPerSec)) {
          _tmpLimitBytesPerSec = null
        } else {
          _tmpLimitBytesPerSec = _cursor.getLong(_cursorIndexOfLimitBytesPerSec)
        }
        _item_1 = DbDownloadInfo(_tmpTaskKey!!, _tmpUrl!!, _tmpFileDir!!, _tmpFileName!!, _tmpThreadCount,
            _tmpPartSupport, _tmpState!!, _tmpContentLength, _tmpContentType!!, _tmpErrorCode,
            _tmpErrorReason, _tmpCreateTime, _tmpUpdateTime, _tmpRetryCount, _tmpDownloadDuration,
            _tmpRequestRangeAlign, _tmpRequestRangeLength, _tmpExtInfoData, _tmpDownloadSource,
            _tmpReferrer, _tmpLimitBytesPerSec)
        _result.add(_item_1)
      }
      return _result
    } finally {
      _cursor.close()
      _statement.release()
    }
  }

  /**
   * Writes or replaces one row inside its own transaction. setTransactionSuccessful is reached
   * only if the insert did not throw, so endTransaction commits in that case and rolls back
   * otherwise.
   */
  public override fun insert(dbDownloadInfo: DbDownloadInfo?) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      __insertionAdapterOfDbDownloadInfo.insert(dbDownloadInfo)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }

  /**
   * Removes the row matching the entity's task_key inside its own transaction, committing only
   * when handle returns without throwing; a key with no row deletes nothing.
   */
  public override fun delete(dbDownloadInfo: DbDownloadInfo?) {
    __db.assertNotSuspendingTransaction()
    __db.beginTransaction()
    try {
      // handle reports how many rows were deleted, and this method discards that count.
      __deletionAdapterOfDbDownloadInfo.handle(dbDownloadInfo)
      __db.setTransactionSuccessful()
    } finally {
      __db.endTransaction()
    }
  }
}
