/*
 * Stores and loads per-video playback history in the SQLite table video_history_info, mapping each
 * row to a VideoHistoryInfo object and back through the RoomDatabase given to the constructor.
 * Writes go either through an insertion adapter that binds eighteen columns in a fixed order, or
 * through UPDATE and DELETE statements run inside a transaction that is marked successful only
 * after the statement returns. Reads bind their arguments to a pooled query, look up every column
 * index by name, and then turn each cursor row into a new VideoHistoryInfo. SQL NULL becomes a
 * null boxed value, and the is_enable integer becomes a boolean. Every method checks that it is
 * not inside a suspending transaction before it touches the database. Read methods close their
 * cursor and release their pooled query in a finally block.
 */
package com.galrifen.md.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.md.database.entity.video.VideoHistoryInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements VideoHistoryDao. The SQL text is fixed except for the IN lists, whose placeholder
 * count follows the number of ids passed. Column order in the insert must match the bind indices 1
 * to 18 used below.
 */
public final class VideoHistoryDaoImpl implements VideoHistoryDao {
  /**
   * Database every statement runs against. Its transaction calls wrap each write, so a failure
   * before setTransactionSuccessful rolls the write back.
   */
  public final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert. It holds the INSERT text and the
   * per-object binding logic.
   */
  public final EntityInsertionAdapter<VideoHistoryInfo> __insertionAdapterOfVideoHistoryInfo;

  /**
   * Shared compiled statement for disableAll. A single instance is reused across calls, so it must
   * be released after each use.
   */
  public final SharedSQLiteStatement __preparedStmtOfDisableAll;

  /**
   * Builds the insert adapter and the shared statements against the given database. No SQL runs
   * here; statements are compiled lazily when first acquired.
   */
  public VideoHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    // The anonymous adapter supplies the SQL and the bind order. The adapter itself compiles the
    // statement and runs it once for each object.
    this.__insertionAdapterOfVideoHistoryInfo = new EntityInsertionAdapter<VideoHistoryInfo>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes a row that clashes with a uniqueness constraint, such as a
        // primary key, get deleted and replaced by the new values instead of failing. The column
        // list fixes the placeholder positions used in bind.
        return "INSERT OR REPLACE INTO `video_history_info` (`videoId`,`current_pos`,`play_time`,`subbtitle_path`,`subbtitle_offset`,`subbtitle_text_size`,`subttitle_color`,`subbtitle_background_color`,`subbtitle_text_alignment`,`subbtitle_text_position`,`subbtitle_bottom_factor`,`video_mode`,`decoder_type`,`select_subtitle_id_or_path`,`audio_track_id`,`position_key_value`,`is_enable`,`common_ext`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, VideoHistoryInfo value) {
        // Each nullable field binds SQL NULL when absent. A boxed value that is null must not
        // reach bindLong or bindString, so every getter is checked before binding.
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
        // Position and play time are bound directly with no null check, so their getters yield
        // non-null numbers.
        stmt.bindLong(2, value.getCurrentPos());
        stmt.bindLong(3, value.getPlayTime());
        if (value.getSubbtitlePath() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSubbtitlePath());
        }
        if (value.getSubbtitleOffset() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getSubbtitleOffset());
        }
        if (value.getSubbtitleTextSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getSubbtitleTextSize());
        }
        if (value.getSubttitleColor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getSubttitleColor());
        }
        if (value.getSubtitleBackgroundColor() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getSubtitleBackgroundColor());
        }
        if (value.getSubtitleTextAlign() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getSubtitleTextAlign());
        }
        if (value.getSubtitleTextPosition() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getSubtitleTextPosition());
        }
        if (value.getSubtitleBottomFactor() == null) {
          stmt.bindNull(11);
        } else {
          // The bottom factor is the only floating-point column. It is written with bindDouble and
          // later read back with getFloat.
          stmt.bindDouble(11, value.getSubtitleBottomFactor());
        }
        if (value.getVideoMode() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindLong(12, value.getVideoMode());
        }
        if (value.getDecoderType() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, value.getDecoderType());
        }
        if (value.getSelectSubtitleIdOrPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSelectSubtitleIdOrPath());
        }
        if (value.getAudioTrackId() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getAudioTrackId());
        }
        if (value.getPositionKeyValue() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPositionKeyValue());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
        _tmp = value.isEnable() ? 1 : 0;
        stmt.bindLong(17, _tmp);
        if (value.getCommonExt() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getCommonExt());
        }
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM VIDEO_HISTORY_INFO";
        return _query;
      }
    };
    // Clears the enable flag on every row while leaving the rows in place. Contrast
    // deleteByVideoIds, which removes rows.
    this.__preparedStmtOfDisableAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE video_history_info SET is_enable = 0";
        return _query;
      }
    };
  }

  /**
   * Returns every row of the table as a list, or an empty list when the table has no rows. Each
   * call yields new objects built from the cursor, in whatever order SQLite returns the rows.
   */
  @Override
  public List<VideoHistoryInfo> getAll() {
    final String _sql = "SELECT * FROM video_history_info";
    // Takes a query object from a shared pool with zero bind arguments. It must be handed back
    // with release, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Fails fast if the caller is inside a coroutine-based transaction on this thread, where this
    // blocking call would be unsafe.
    __db.assertNotSuspendingTransaction();
    // Runs the query with no cancellation signal. The returned cursor must be closed, which the
    // finally block guarantees even if mapping throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop, so the row loop does no name
      // lookups. A missing column throws here rather than yielding wrong data.
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "current_pos");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfSubbtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_path");
      final int _cursorIndexOfSubbtitleOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_offset");
      final int _cursorIndexOfSubbtitleTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_size");
      final int _cursorIndexOfSubttitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subttitle_color");
      final int _cursorIndexOfSubbtitleBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_background_color");
      final int _cursorIndexOfSubbtitleTextAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_alignment");
      final int _cursorIndexOfSubbtitleTextPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_position");
      final int _cursorIndexOfSubbtitleBottomFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_bottom_factor");
      final int _cursorIndexOfVideoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mode");
      final int _cursorIndexOfDecoderType = CursorUtil.getColumnIndexOrThrow(_cursor, "decoder_type");
      final int _cursorIndexOfSelectSubtitleIdOrPath = CursorUtil.getColumnIndexOrThrow(_cursor, "select_subtitle_id_or_path");
      final int _cursorIndexOfAudioTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_track_id");
      final int _cursorIndexOfPositionKeyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "position_key_value");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enable");
      final int _cursorIndexOfCommonExt = CursorUtil.getColumnIndexOrThrow(_cursor, "common_ext");
      // Presized to the cursor's row count, so adding every row needs no regrowth.
      final List<VideoHistoryInfo> _result = new ArrayList<VideoHistoryInfo>(_cursor.getCount());
      // moveToNext starts before the first row, so the loop visits each row once and exits at once
      // on an empty result.
      while(_cursor.moveToNext()) {
        final VideoHistoryInfo _item;
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpCurrentPos;
        _tmpCurrentPos = _cursor.getLong(_cursorIndexOfCurrentPos);
        final long _tmpPlayTime;
        _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
        final String _tmpSubbtitlePath;
        _tmpSubbtitlePath = _cursor.getString(_cursorIndexOfSubbtitlePath);
        final Long _tmpSubbtitleOffset;
        // A nullable numeric column has to be tested with isNull first, because getLong on NULL
        // would return 0 and lose the difference between unset and zero.
        if (_cursor.isNull(_cursorIndexOfSubbtitleOffset)) {
          _tmpSubbtitleOffset = null;
        } else {
          _tmpSubbtitleOffset = _cursor.getLong(_cursorIndexOfSubbtitleOffset);
        }
        final Integer _tmpSubbtitleTextSize;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextSize)) {
          _tmpSubbtitleTextSize = null;
        } else {
          _tmpSubbtitleTextSize = _cursor.getInt(_cursorIndexOfSubbtitleTextSize);
        }
        final Integer _tmpSubttitleColor;
        if (_cursor.isNull(_cursorIndexOfSubttitleColor)) {
          _tmpSubttitleColor = null;
        } else {
          _tmpSubttitleColor = _cursor.getInt(_cursorIndexOfSubttitleColor);
        }
        final Integer _tmpSubtitleBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfSubbtitleBackgroundColor)) {
          _tmpSubtitleBackgroundColor = null;
        } else {
          _tmpSubtitleBackgroundColor = _cursor.getInt(_cursorIndexOfSubbtitleBackgroundColor);
        }
        final Integer _tmpSubtitleTextAlign;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextAlignment)) {
          _tmpSubtitleTextAlign = null;
        } else {
          _tmpSubtitleTextAlign = _cursor.getInt(_cursorIndexOfSubbtitleTextAlignment);
        }
        final Integer _tmpSubtitleTextPosition;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextPosition)) {
          _tmpSubtitleTextPosition = null;
        } else {
          _tmpSubtitleTextPosition = _cursor.getInt(_cursorIndexOfSubbtitleTextPosition);
        }
        // Read with getFloat into a boxed Float, so a NULL stays null instead of becoming 0.0.
        final Float _tmpSubtitleBottomFactor;
        if (_cursor.isNull(_cursorIndexOfSubbtitleBottomFactor)) {
          _tmpSubtitleBottomFactor = null;
        } else {
          _tmpSubtitleBottomFactor = _cursor.getFloat(_cursorIndexOfSubbtitleBottomFactor);
        }
        final Integer _tmpVideoMode;
        if (_cursor.isNull(_cursorIndexOfVideoMode)) {
          _tmpVideoMode = null;
        } else {
          _tmpVideoMode = _cursor.getInt(_cursorIndexOfVideoMode);
        }
        final Integer _tmpDecoderType;
        if (_cursor.isNull(_cursorIndexOfDecoderType)) {
          _tmpDecoderType = null;
        } else {
          _tmpDecoderType = _cursor.getInt(_cursorIndexOfDecoderType);
        }
        final String _tmpSelectSubtitleIdOrPath;
        _tmpSelectSubtitleIdOrPath = _cursor.getString(_cursorIndexOfSelectSubtitleIdOrPath);
        final String _tmpAudioTrackId;
        _tmpAudioTrackId = _cursor.getString(_cursorIndexOfAudioTrackId);
        final String _tmpPositionKeyValue;
        _tmpPositionKeyValue = _cursor.getString(_cursorIndexOfPositionKeyValue);
        // Any nonzero stored value counts as enabled. For example, 1 gives true, 2 gives true and
        // 0 gives false.
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        final String _tmpCommonExt;
        _tmpCommonExt = _cursor.getString(_cursorIndexOfCommonExt);
        // The constructor arguments follow the same order as the insert columns, from videoId
        // through common_ext.
        _item = new VideoHistoryInfo(_tmpVideoId,_tmpCurrentPos,_tmpPlayTime,_tmpSubbtitlePath,_tmpSubbtitleOffset,_tmpSubbtitleTextSize,_tmpSubttitleColor,_tmpSubtitleBackgroundColor,_tmpSubtitleTextAlign,_tmpSubtitleTextPosition,_tmpSubtitleBottomFactor,_tmpVideoMode,_tmpDecoderType,_tmpSelectSubtitleIdOrPath,_tmpAudioTrackId,_tmpPositionKeyValue,_tmpEnable,_tmpCommonExt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the pooled query happen on every exit path, including
      // when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns only rows whose flag matches the argument, so findByEnable(true) selects is_enable =
   * 1.
   */
  @Override
  public List<VideoHistoryInfo> findByEnable(final boolean isEnable) {
    final String _sql = "SELECT * FROM video_history_info WHERE is_enable = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final int _tmp;
    // The argument is converted the same way the insert converts it, 1 or 0. A row stored with any
    // other nonzero value would still read as enabled elsewhere but is not matched by true here.
    _tmp = isEnable ? 1 : 0;
    // Bind positions are 1-based, so the single placeholder is index 1.
    _statement.bindLong(_argIndex, _tmp);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "current_pos");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfSubbtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_path");
      final int _cursorIndexOfSubbtitleOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_offset");
      final int _cursorIndexOfSubbtitleTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_size");
      final int _cursorIndexOfSubttitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subttitle_color");
      final int _cursorIndexOfSubbtitleBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_background_color");
      final int _cursorIndexOfSubbtitleTextAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_alignment");
      final int _cursorIndexOfSubbtitleTextPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_position");
      final int _cursorIndexOfSubbtitleBottomFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_bottom_factor");
      final int _cursorIndexOfVideoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mode");
      final int _cursorIndexOfDecoderType = CursorUtil.getColumnIndexOrThrow(_cursor, "decoder_type");
      final int _cursorIndexOfSelectSubtitleIdOrPath = CursorUtil.getColumnIndexOrThrow(_cursor, "select_subtitle_id_or_path");
      final int _cursorIndexOfAudioTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_track_id");
      final int _cursorIndexOfPositionKeyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "position_key_value");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enable");
      final int _cursorIndexOfCommonExt = CursorUtil.getColumnIndexOrThrow(_cursor, "common_ext");
      final List<VideoHistoryInfo> _result = new ArrayList<VideoHistoryInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoHistoryInfo _item;
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpCurrentPos;
        _tmpCurrentPos = _cursor.getLong(_cursorIndexOfCurrentPos);
        final long _tmpPlayTime;
        _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
        final String _tmpSubbtitlePath;
        _tmpSubbtitlePath = _cursor.getString(_cursorIndexOfSubbtitlePath);
        final Long _tmpSubbtitleOffset;
        if (_cursor.isNull(_cursorIndexOfSubbtitleOffset)) {
          _tmpSubbtitleOffset = null;
        } else {
          _tmpSubbtitleOffset = _cursor.getLong(_cursorIndexOfSubbtitleOffset);
        }
        final Integer _tmpSubbtitleTextSize;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextSize)) {
          _tmpSubbtitleTextSize = null;
        } else {
          _tmpSubbtitleTextSize = _cursor.getInt(_cursorIndexOfSubbtitleTextSize);
        }
        final Integer _tmpSubttitleColor;
        if (_cursor.isNull(_cursorIndexOfSubttitleColor)) {
          _tmpSubttitleColor = null;
        } else {
          _tmpSubttitleColor = _cursor.getInt(_cursorIndexOfSubttitleColor);
        }
        final Integer _tmpSubtitleBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfSubbtitleBackgroundColor)) {
          _tmpSubtitleBackgroundColor = null;
        } else {
          _tmpSubtitleBackgroundColor = _cursor.getInt(_cursorIndexOfSubbtitleBackgroundColor);
        }
        final Integer _tmpSubtitleTextAlign;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextAlignment)) {
          _tmpSubtitleTextAlign = null;
        } else {
          _tmpSubtitleTextAlign = _cursor.getInt(_cursorIndexOfSubbtitleTextAlignment);
        }
        final Integer _tmpSubtitleTextPosition;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextPosition)) {
          _tmpSubtitleTextPosition = null;
        } else {
          _tmpSubtitleTextPosition = _cursor.getInt(_cursorIndexOfSubbtitleTextPosition);
        }
        final Float _tmpSubtitleBottomFactor;
        if (_cursor.isNull(_cursorIndexOfSubbtitleBottomFactor)) {
          _tmpSubtitleBottomFactor = null;
        } else {
          _tmpSubtitleBottomFactor = _cursor.getFloat(_cursorIndexOfSubbtitleBottomFactor);
        }
        final Integer _tmpVideoMode;
        if (_cursor.isNull(_cursorIndexOfVideoMode)) {
          _tmpVideoMode = null;
        } else {
          _tmpVideoMode = _cursor.getInt(_cursorIndexOfVideoMode);
        }
        final Integer _tmpDecoderType;
        if (_cursor.isNull(_cursorIndexOfDecoderType)) {
          _tmpDecoderType = null;
        } else {
          _tmpDecoderType = _cursor.getInt(_cursorIndexOfDecoderType);
        }
        final String _tmpSelectSubtitleIdOrPath;
        _tmpSelectSubtitleIdOrPath = _cursor.getString(_cursorIndexOfSelectSubtitleIdOrPath);
        final String _tmpAudioTrackId;
        _tmpAudioTrackId = _cursor.getString(_cursorIndexOfAudioTrackId);
        final String _tmpPositionKeyValue;
        _tmpPositionKeyValue = _cursor.getString(_cursorIndexOfPositionKeyValue);
        final boolean _tmpEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_1 != 0;
        final String _tmpCommonExt;
        _tmpCommonExt = _cursor.getString(_cursorIndexOfCommonExt);
        _item = new VideoHistoryInfo(_tmpVideoId,_tmpCurrentPos,_tmpPlayTime,_tmpSubbtitlePath,_tmpSubbtitleOffset,_tmpSubbtitleTextSize,_tmpSubttitleColor,_tmpSubtitleBackgroundColor,_tmpSubtitleTextAlign,_tmpSubtitleTextPosition,_tmpSubtitleBottomFactor,_tmpVideoMode,_tmpDecoderType,_tmpSelectSubtitleIdOrPath,_tmpAudioTrackId,_tmpPositionKeyValue,_tmpEnable,_tmpCommonExt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Writes every given object in one transaction, so either all of them are stored or, if any bind
   * or insert throws, none are. An empty array commits a transaction with no changes.
   */
  @Override
  public void insert(final VideoHistoryInfo... obj) {
    __db.assertNotSuspendingTransaction();
    // The assertion comes before beginTransaction, so a misuse is reported before any transaction
    // is opened.
    __db.beginTransaction();
    try {
      // The adapter binds and executes once for each element in array order. A later element with
      // the same key replaces an earlier one through INSERT OR REPLACE.
      __insertionAdapterOfVideoHistoryInfo.insert(obj);
      // Marks the work as committed. It is reached only when the insert did not throw; otherwise
      // endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on every path, committing if it was marked successful and rolling
      // back otherwise.
      __db.endTransaction();
    }
  }

  /**
   * Sets is_enable to 0 on every row in one transaction. Rows stay in the table and can still be
   * found by id.
   */
  @Override
  public void disableAll() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction begins and is given back only after
    // the transaction ends.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDisableAll.acquire();
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded here, unlike disableByVideoIds, which returns it.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Returns the compiled statement for reuse. It comes after endTransaction so the statement
      // is never reused while this transaction is still open.
      __preparedStmtOfDisableAll.release(_stmt);
    }
  }

  /**
   * Deletes rows whose videoId is in the given list and returns how many rows were removed. Ids
   * with no row add nothing to the count.
   */
  @Override
  public int deleteByVideoIds(final String... videoIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL is built for each call because the number of placeholders depends on how many ids
    // are passed.
    _stringBuilder.append("Delete FROM video_history_info WHERE videoId IN (");
    final int _inputSize = videoIds.length;
    // Writes one comma-separated placeholder for each id. For example, three ids produce IN
    // (?,?,?), filled below at indexes 1, 2 and 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // Compiled directly from the database rather than from a shared or pooled statement, since the
    // SQL text changes with the input size.
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // Binds each id at its position. A null id binds SQL NULL, which never equals any videoId
    // under SQL comparison, so it removes nothing.
    for (String _item : videoIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows. With ids ["a","b"] where only "a" exists, the result
      // is 1.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Clears the enable flag on rows whose videoId is in the list and returns how many rows the
   * UPDATE touched. Each row is kept in the table.
   */
  @Override
  public int disableByVideoIds(final String... videoIds) {
    __db.assertNotSuspendingTransaction();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Builds the same IN-list shape as the delete, one placeholder for each id, so the SQL text
    // varies with the array length.
    _stringBuilder.append("UPDATE video_history_info SET is_enable = 0 WHERE videoId IN (");
    final int _inputSize = videoIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : videoIds) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.beginTransaction();
    try {
      // SQLite counts every row the WHERE matches, so a row whose flag was already 0 is still
      // included in the returned count.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Returns the first row whose videoId equals the argument, or null when none matches.
   */
  @Override
  public VideoHistoryInfo findByVideoId(final String videoId) {
    final String _sql = "SELECT * FROM video_history_info WHERE videoId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound as text at index 1. Unlike the IN-list methods, there is no null check
    // before binding.
    _statement.bindString(_argIndex, videoId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "current_pos");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfSubbtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_path");
      final int _cursorIndexOfSubbtitleOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_offset");
      final int _cursorIndexOfSubbtitleTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_size");
      final int _cursorIndexOfSubttitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subttitle_color");
      final int _cursorIndexOfSubbtitleBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_background_color");
      final int _cursorIndexOfSubbtitleTextAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_alignment");
      final int _cursorIndexOfSubbtitleTextPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_position");
      final int _cursorIndexOfSubbtitleBottomFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_bottom_factor");
      final int _cursorIndexOfVideoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mode");
      final int _cursorIndexOfDecoderType = CursorUtil.getColumnIndexOrThrow(_cursor, "decoder_type");
      final int _cursorIndexOfSelectSubtitleIdOrPath = CursorUtil.getColumnIndexOrThrow(_cursor, "select_subtitle_id_or_path");
      final int _cursorIndexOfAudioTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_track_id");
      final int _cursorIndexOfPositionKeyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "position_key_value");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enable");
      final int _cursorIndexOfCommonExt = CursorUtil.getColumnIndexOrThrow(_cursor, "common_ext");
      final VideoHistoryInfo _result;
      // Only the first row is mapped. If several rows shared the id, the others would be ignored.
      if(_cursor.moveToFirst()) {
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpCurrentPos;
        _tmpCurrentPos = _cursor.getLong(_cursorIndexOfCurrentPos);
        final long _tmpPlayTime;
        _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
        final String _tmpSubbtitlePath;
        _tmpSubbtitlePath = _cursor.getString(_cursorIndexOfSubbtitlePath);
        final Long _tmpSubbtitleOffset;
        if (_cursor.isNull(_cursorIndexOfSubbtitleOffset)) {
          _tmpSubbtitleOffset = null;
        } else {
          _tmpSubbtitleOffset = _cursor.getLong(_cursorIndexOfSubbtitleOffset);
        }
        final Integer _tmpSubbtitleTextSize;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextSize)) {
          _tmpSubbtitleTextSize = null;
        } else {
          _tmpSubbtitleTextSize = _cursor.getInt(_cursorIndexOfSubbtitleTextSize);
        }
        final Integer _tmpSubttitleColor;
        if (_cursor.isNull(_cursorIndexOfSubttitleColor)) {
          _tmpSubttitleColor = null;
        } else {
          _tmpSubttitleColor = _cursor.getInt(_cursorIndexOfSubttitleColor);
        }
        final Integer _tmpSubtitleBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfSubbtitleBackgroundColor)) {
          _tmpSubtitleBackgroundColor = null;
        } else {
          _tmpSubtitleBackgroundColor = _cursor.getInt(_cursorIndexOfSubbtitleBackgroundColor);
        }
        final Integer _tmpSubtitleTextAlign;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextAlignment)) {
          _tmpSubtitleTextAlign = null;
        } else {
          _tmpSubtitleTextAlign = _cursor.getInt(_cursorIndexOfSubbtitleTextAlignment);
        }
        final Integer _tmpSubtitleTextPosition;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextPosition)) {
          _tmpSubtitleTextPosition = null;
        } else {
          _tmpSubtitleTextPosition = _cursor.getInt(_cursorIndexOfSubbtitleTextPosition);
        }
        final Float _tmpSubtitleBottomFactor;
        if (_cursor.isNull(_cursorIndexOfSubbtitleBottomFactor)) {
          _tmpSubtitleBottomFactor = null;
        } else {
          _tmpSubtitleBottomFactor = _cursor.getFloat(_cursorIndexOfSubbtitleBottomFactor);
        }
        final Integer _tmpVideoMode;
        if (_cursor.isNull(_cursorIndexOfVideoMode)) {
          _tmpVideoMode = null;
        } else {
          _tmpVideoMode = _cursor.getInt(_cursorIndexOfVideoMode);
        }
        final Integer _tmpDecoderType;
        if (_cursor.isNull(_cursorIndexOfDecoderType)) {
          _tmpDecoderType = null;
        } else {
          _tmpDecoderType = _cursor.getInt(_cursorIndexOfDecoderType);
        }
        final String _tmpSelectSubtitleIdOrPath;
        _tmpSelectSubtitleIdOrPath = _cursor.getString(_cursorIndexOfSelectSubtitleIdOrPath);
        final String _tmpAudioTrackId;
        _tmpAudioTrackId = _cursor.getString(_cursorIndexOfAudioTrackId);
        final String _tmpPositionKeyValue;
        _tmpPositionKeyValue = _cursor.getString(_cursorIndexOfPositionKeyValue);
        final boolean _tmpEnable;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp != 0;
        final String _tmpCommonExt;
        _tmpCommonExt = _cursor.getString(_cursorIndexOfCommonExt);
        _result = new VideoHistoryInfo(_tmpVideoId,_tmpCurrentPos,_tmpPlayTime,_tmpSubbtitlePath,_tmpSubbtitleOffset,_tmpSubbtitleTextSize,_tmpSubttitleColor,_tmpSubtitleBackgroundColor,_tmpSubtitleTextAlign,_tmpSubtitleTextPosition,_tmpSubtitleBottomFactor,_tmpVideoMode,_tmpDecoderType,_tmpSelectSubtitleIdOrPath,_tmpAudioTrackId,_tmpPositionKeyValue,_tmpEnable,_tmpCommonExt);
      } else {
        // No matching row gives null, so callers must check the result before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns all rows whose videoId is in the given list, with at most one entry for each matching
   * row even if an id is repeated in the input. The order is whatever SQLite produces, not the
   * input order.
   */
  @Override
  public List<VideoHistoryInfo> findByVideoIds(final String... videoIds) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM video_history_info WHERE videoId IN (");
    final int _inputSize = videoIds.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the number of ids, because the IN list is the only source of
    // placeholders here.
    final int _argCount = 0 + _inputSize;
    // The pooled query is sized by argument count, so the acquire must carry the same number as
    // the placeholders written above.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Null ids bind SQL NULL and match nothing. For example, ["a", null] can return at most the
    // row for "a".
    for (String _item : videoIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Here the assertion runs after the SQL is built and bound, but still before any database
    // access.
    __db.assertNotSuspendingTransaction();
    // Each IN-list query runs with the same cursor handling as the fixed queries, and is released
    // in the finally block below.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfCurrentPos = CursorUtil.getColumnIndexOrThrow(_cursor, "current_pos");
      final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
      final int _cursorIndexOfSubbtitlePath = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_path");
      final int _cursorIndexOfSubbtitleOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_offset");
      final int _cursorIndexOfSubbtitleTextSize = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_size");
      final int _cursorIndexOfSubttitleColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subttitle_color");
      final int _cursorIndexOfSubbtitleBackgroundColor = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_background_color");
      final int _cursorIndexOfSubbtitleTextAlignment = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_alignment");
      final int _cursorIndexOfSubbtitleTextPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_text_position");
      final int _cursorIndexOfSubbtitleBottomFactor = CursorUtil.getColumnIndexOrThrow(_cursor, "subbtitle_bottom_factor");
      final int _cursorIndexOfVideoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "video_mode");
      final int _cursorIndexOfDecoderType = CursorUtil.getColumnIndexOrThrow(_cursor, "decoder_type");
      final int _cursorIndexOfSelectSubtitleIdOrPath = CursorUtil.getColumnIndexOrThrow(_cursor, "select_subtitle_id_or_path");
      final int _cursorIndexOfAudioTrackId = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_track_id");
      final int _cursorIndexOfPositionKeyValue = CursorUtil.getColumnIndexOrThrow(_cursor, "position_key_value");
      final int _cursorIndexOfEnable = CursorUtil.getColumnIndexOrThrow(_cursor, "is_enable");
      final int _cursorIndexOfCommonExt = CursorUtil.getColumnIndexOrThrow(_cursor, "common_ext");
      // Presized from the cursor count. An empty id array or no matching ids yields an empty list
      // rather than null.
      final List<VideoHistoryInfo> _result = new ArrayList<VideoHistoryInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final VideoHistoryInfo _item_1;
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final long _tmpCurrentPos;
        _tmpCurrentPos = _cursor.getLong(_cursorIndexOfCurrentPos);
        final long _tmpPlayTime;
        _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
        final String _tmpSubbtitlePath;
        _tmpSubbtitlePath = _cursor.getString(_cursorIndexOfSubbtitlePath);
        final Long _tmpSubbtitleOffset;
        if (_cursor.isNull(_cursorIndexOfSubbtitleOffset)) {
          _tmpSubbtitleOffset = null;
        } else {
          _tmpSubbtitleOffset = _cursor.getLong(_cursorIndexOfSubbtitleOffset);
        }
        final Integer _tmpSubbtitleTextSize;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextSize)) {
          _tmpSubbtitleTextSize = null;
        } else {
          _tmpSubbtitleTextSize = _cursor.getInt(_cursorIndexOfSubbtitleTextSize);
        }
        final Integer _tmpSubttitleColor;
        if (_cursor.isNull(_cursorIndexOfSubttitleColor)) {
          _tmpSubttitleColor = null;
        } else {
          _tmpSubttitleColor = _cursor.getInt(_cursorIndexOfSubttitleColor);
        }
        final Integer _tmpSubtitleBackgroundColor;
        if (_cursor.isNull(_cursorIndexOfSubbtitleBackgroundColor)) {
          _tmpSubtitleBackgroundColor = null;
        } else {
          _tmpSubtitleBackgroundColor = _cursor.getInt(_cursorIndexOfSubbtitleBackgroundColor);
        }
        final Integer _tmpSubtitleTextAlign;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextAlignment)) {
          _tmpSubtitleTextAlign = null;
        } else {
          _tmpSubtitleTextAlign = _cursor.getInt(_cursorIndexOfSubbtitleTextAlignment);
        }
        final Integer _tmpSubtitleTextPosition;
        if (_cursor.isNull(_cursorIndexOfSubbtitleTextPosition)) {
          _tmpSubtitleTextPosition = null;
        } else {
          _tmpSubtitleTextPosition = _cursor.getInt(_cursorIndexOfSubbtitleTextPosition);
        }
        final Float _tmpSubtitleBottomFactor;
        if (_cursor.isNull(_cursorIndexOfSubbtitleBottomFactor)) {
          _tmpSubtitleBottomFactor = null;
        } else {
          _tmpSubtitleBottomFactor = _cursor.getFloat(_cursorIndexOfSubbtitleBottomFactor);
        }
        final Integer _tmpVideoMode;
        if (_cursor.isNull(_cursorIndexOfVideoMode)) {
          _tmpVideoMode = null;
        } else {
          _tmpVideoMode = _cursor.getInt(_cursorIndexOfVideoMode);
        }
        final Integer _tmpDecoderType;
        if (_cursor.isNull(_cursorIndexOfDecoderType)) {
          _tmpDecoderType = null;
        } else {
          _tmpDecoderType = _cursor.getInt(_cursorIndexOfDecoderType);
        }
        final String _tmpSelectSubtitleIdOrPath;
        _tmpSelectSubtitleIdOrPath = _cursor.getString(_cursorIndexOfSelectSubtitleIdOrPath);
        final String _tmpAudioTrackId;
        _tmpAudioTrackId = _cursor.getString(_cursorIndexOfAudioTrackId);
        final String _tmpPositionKeyValue;
        _tmpPositionKeyValue = _cursor.getString(_cursorIndexOfPositionKeyValue);
        final boolean _tmpEnable;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfEnable);
        _tmpEnable = _tmp_1 != 0;
        final String _tmpCommonExt;
        _tmpCommonExt = _cursor.getString(_cursorIndexOfCommonExt);
        // A separate variable name is used for the row object because _item already names the loop
        // variable over the ids above.
        _item_1 = new VideoHistoryInfo(_tmpVideoId,_tmpCurrentPos,_tmpPlayTime,_tmpSubbtitlePath,_tmpSubbtitleOffset,_tmpSubbtitleTextSize,_tmpSubttitleColor,_tmpSubtitleBackgroundColor,_tmpSubtitleTextAlign,_tmpSubtitleTextPosition,_tmpSubtitleBottomFactor,_tmpVideoMode,_tmpDecoderType,_tmpSelectSubtitleIdOrPath,_tmpAudioTrackId,_tmpPositionKeyValue,_tmpEnable,_tmpCommonExt);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // Cleanup mirrors the other readers: close the cursor, then return the query object to the
      // pool.
      _cursor.close();
      _statement.release();
    }
  }
}
