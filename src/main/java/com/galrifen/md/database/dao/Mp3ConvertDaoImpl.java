/*
 * Runs Mp3ConvertDao against a RoomDatabase. Inserts go through a single INSERT OR REPLACE adapter
 * inside a transaction. Both reads bind their arguments to a pooled RoomSQLiteQuery, resolve each
 * column index once by name, then walk the cursor and build one entity per row. findAudioByVideoId
 * joins audio_info to mp3_convert_info on audio_info.id = audioId and maps only audio_info's
 * columns, so each result is an audio record linked to the given video. Cursors and statements are
 * closed and released in finally blocks, so this also happens when mapping throws.
 */
package com.galrifen.md.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.md.database.entity.FileInfo;
import com.galrifen.md.database.entity.audio.AudioInfo;
import com.galrifen.md.database.entity.audio.Mp3ConvertInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class Mp3ConvertDaoImpl implements Mp3ConvertDao {
  // Database shared by the insertion adapter and both queries.
  public final RoomDatabase __db;

  // Created once in the constructor and reused by every insert call.
  public final EntityInsertionAdapter<Mp3ConvertInfo> __insertionAdapterOfMp3ConvertInfo;

  public Mp3ConvertDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfMp3ConvertInfo = new EntityInsertionAdapter<Mp3ConvertInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `mp3_convert_info` (`videoId`,`audioId`,`addDate`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Mp3ConvertInfo value) {
        // videoId and audioId each bind NULL when their getter returns null, while addDate is a
        // primitive and always binds as a long at position 3.
        if (value.getVideoId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getVideoId());
        }
        if (value.getAudioId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getAudioId());
        }
        stmt.bindLong(3, value.getAddDate());
      }
    };
  }

  @Override
  public void insert(Mp3ConvertInfo convertInfo) {
    this.__db.assertNotSuspendingTransaction();
    // Even a single row runs in its own transaction; if insert throws, setTransactionSuccessful is
    // skipped and endTransaction rolls the write back.
    this.__db.beginTransaction();
    try {
      this.__insertionAdapterOfMp3ConvertInfo.insert(convertInfo);
      this.__db.setTransactionSuccessful();
    } finally {
      this.__db.endTransaction();
    }
  }

  @Override
  public List<AudioInfo> findAudioByVideoId(String videoId) {
    final String _sql = " SELECT * FROM audio_info INNER JOIN mp3_convert_info ON audio_info.id=mp3_convert_info.audioId WHERE mp3_convert_info.videoId=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null videoId binds SQL NULL, and because "= NULL" is never true in SQL, the join then
    // matches nothing and an empty list comes back.
    if (videoId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, videoId);
    }
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getColumnIndexOrThrow throws IllegalArgumentException as soon as the joined result lacks
      // an expected column, before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_time");
      final int _cursorIndexOfParentFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_folder");
      final int _cursorIndexOfDateModify = CursorUtil.getColumnIndexOrThrow(_cursor, "date_modify");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
      final int _cursorIndexOfIsExternalSd = CursorUtil.getColumnIndexOrThrow(_cursor, "is_external_sd");
      final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "is_hidden");
      final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
      final int _cursorIndexOfArtistId = CursorUtil.getColumnIndexOrThrow(_cursor, "artist_id");
      final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
      final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "album_id");
      // The name must match the column exactly as it is spelled, no_meida, which VideoDao's
      // queries also use.
      final int _cursorIndexOfNoMedia = CursorUtil.getColumnIndexOrThrow(_cursor, "no_meida");
      final int _cursorIndexOfisLoadDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "is_load_detail");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
      final int _cursorIndexOfExt = CursorUtil.getColumnIndexOrThrow(_cursor, "ext");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insert_time");
      final List<AudioInfo> _result = new ArrayList<AudioInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Declared as FileInfo, but the object is always created as AudioInfo below, so the cast
        // when it is added to the result cannot fail.
        final FileInfo _item;
        final String _tmpId;
        _tmpId = _cursor.getString(_cursorIndexOfId);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        final String _tmpParentFolder;
        _tmpParentFolder = _cursor.getString(_cursorIndexOfParentFolder);
        final long _tmpDateModify;
        _tmpDateModify = _cursor.getLong(_cursorIndexOfDateModify);
        final long _tmpSize;
        _tmpSize = _cursor.getLong(_cursorIndexOfSize);
        final String _tmpMimeType;
        _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
        final boolean _tmpIsExternalSd;
        // SQLite has no boolean type: is_external_sd, is_new and is_load_detail are stored as
        // integers, and any nonzero value reads as true, so 2 gives true and 0 gives false.
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsExternalSd);
        _tmpIsExternalSd = _tmp != 0;
        final boolean _tmpIsNew;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsNew);
        _tmpIsNew = _tmp_1 != 0;
        // is_hidden and no_meida are kept as plain ints, unlike the flags that are turned into
        // booleans.
        final int _tmpIsHidden;
        _tmpIsHidden = _cursor.getInt(_cursorIndexOfIsHidden);
        final String _tmpArtist;
        _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
        final long _tmpArtistId;
        _tmpArtistId = _cursor.getLong(_cursorIndexOfArtistId);
        final String _tmpAlbum;
        _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
        final long _tmpAlbumId;
        _tmpAlbumId = _cursor.getLong(_cursorIndexOfAlbumId);
        final int _tmpNoMedia;
        _tmpNoMedia = _cursor.getInt(_cursorIndexOfNoMedia);
        final boolean _tmpIsLoadDetail;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfisLoadDetail);
        _tmpIsLoadDetail = _tmp_2 != 0;
        // Fifteen values go to the constructor in this exact positional order, and the other five
        // columns are applied through setters afterwards; changing the AudioInfo constructor means
        // editing this call.
        _item = new AudioInfo(_tmpId,_tmpDuration,_tmpParentFolder,_tmpDateModify,_tmpSize,_tmpMimeType,_tmpIsExternalSd,_tmpIsNew,_tmpIsHidden,_tmpArtist,_tmpArtistId,_tmpAlbum,_tmpAlbumId,_tmpNoMedia,_tmpIsLoadDetail);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        _item.setPath(_tmpPath);
        final String _tmpTitle;
        _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        _item.setTitle(_tmpTitle);
        final String _tmpMediaId;
        _tmpMediaId = _cursor.getString(_cursorIndexOfMediaId);
        _item.setMediaId(_tmpMediaId);
        final String _tmpExt;
        _tmpExt = _cursor.getString(_cursorIndexOfExt);
        _item.setExt(_tmpExt);
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        _item.setInsertTime(_tmpInsertTime);
        _result.add((AudioInfo)_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Mp3ConvertInfo> findAll() {
    final String _sql = "SELECT * FROM mp3_convert_info ORDER BY addDate DESC";
    // Zero bind arguments, because this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.__db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
      final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audioId");
      final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
      // Rows arrive with the newest addDate first, and an empty table gives an empty list rather
      // than null.
      final List<Mp3ConvertInfo> _result = new ArrayList<Mp3ConvertInfo>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Mp3ConvertInfo _item;
        final String _tmpVideoId;
        _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
        final String _tmpAudioId;
        _tmpAudioId = _cursor.getString(_cursorIndexOfAudioId);
        final long _tmpAddDate;
        _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
        _item = new Mp3ConvertInfo(_tmpVideoId,_tmpAudioId,_tmpAddDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
