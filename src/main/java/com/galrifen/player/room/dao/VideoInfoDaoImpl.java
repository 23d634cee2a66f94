/*
 * Implements VideoInfoDao over a Room database for the VideoInfo table, whose key column is
 * video_id. The constructor stores the database and builds four statement objects on it:
 * insert-or-replace, delete by video_id, full update by video_id, and delete all. findByVideoId
 * binds the id into a pooled query, maps the first matching row field by field into a new
 * VideoInfo, and returns null when nothing matches. Five boolean fields are stored as 1 or 0 and
 * read back as true for any nonzero value.
 */
package com.galrifen.player.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.player.room.entity.VideoInfo;

public final class VideoInfoDaoImpl implements VideoInfoDao {
    /**
     * Database that each statement is created against, on which findByVideoId runs its query.
     */
    public final RoomDatabase __db;
    public VideoInfoDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Insert adapter that binds twenty-three placeholders in the order of the column list.
        // Reordering either side would shift values into the wrong columns.
        new EntityInsertionAdapter<VideoInfo>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns a video_id of 0 into NULL, e.g. 0 becomes NULL while 15 stays
                // 15. OR REPLACE deletes any row that clashes on a unique key, such as an existing
                // video_id, before inserting.
                return "INSERT OR REPLACE INTO `VideoInfo` (`video_id`,`media_id`,`duration_time`,`path`,`last_time`,`video_type`,`resolution`,`title`,`width`,`height`,`rotation_degrees`,`folder_name`,`thumbnail_path`,`size`,`add_time`,`encode_type`,`mime_type`,`is_media_video`,`external_sdcard`,`is_new`,`is_encrypted`,`has_load`,`audio_path`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
                // Placeholder 1 is video_id, the key, and placeholders 2 to 23 follow the
                // remaining columns in order.
                stmt.bindLong(1, value.getVideoId());
                stmt.bindLong(2, value.getMediaId());
                stmt.bindLong(3, value.getDurationTime());
                // Each nullable string is bound as SQL NULL when absent, so findByVideoId reads it
                // back as null.
                if (value.getPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPath());
                }
                stmt.bindLong(5, value.getLastTime());
                if (value.getVideoType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getVideoType());
                }
                if (value.getResolution() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getResolution());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTitle());
                }
                // Width, height and rotation_degrees go into placeholders 9 to 11 as integers.
                // Unlike the text fields, they are never bound as NULL.
                stmt.bindLong(9, value.getWidth());
                stmt.bindLong(10, value.getHeight());
                stmt.bindLong(11, value.getRotationDegrees());
                if (value.getVideoFolderName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getVideoFolderName());
                }
                if (value.getThumbnailPath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getThumbnailPath());
                }
                stmt.bindLong(14, value.getSize());
                // getCreatFileTime is stored in the add_time column, and findByVideoId reads
                // add_time back through setCreatFileTime.
                stmt.bindLong(15, value.getCreatFileTime());
                if (value.getEncodeType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getEncodeType());
                }
                if (value.getMimeType() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getMimeType());
                }
                // Each flag is bound as 1 for true and 0 for false, filling placeholders 18 to 22
                // in the order is_media_video, external_sdcard, is_new, is_encrypted, has_load.
                final int _tmp;
                _tmp = value.isMediaVideo() ? 1 : 0;
                stmt.bindLong(18, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isExternalSD() ? 1 : 0;
                stmt.bindLong(19, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isNew() ? 1 : 0;
                stmt.bindLong(20, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isEncrypted() ? 1 : 0;
                stmt.bindLong(21, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isHasLoad() ? 1 : 0;
                stmt.bindLong(22, _tmp_4);
                if (value.getAudioPath() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getAudioPath());
                }
            }
        };
        // Delete adapter that matches only on video_id; every other field of the passed object is
        // ignored.
        new EntityDeletionOrUpdateAdapter<VideoInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `VideoInfo` WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
                stmt.bindLong(1, value.getVideoId());
            }
        };
        // Update adapter that rewrites all twenty-three columns of the row with a matching
        // video_id. OR ABORT stops the statement and undoes its changes if a constraint fails.
        new EntityDeletionOrUpdateAdapter<VideoInfo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `VideoInfo` SET `video_id` = ?,`media_id` = ?,`duration_time` = ?,`path` = ?,`last_time` = ?,`video_type` = ?,`resolution` = ?,`title` = ?,`width` = ?,`height` = ?,`rotation_degrees` = ?,`folder_name` = ?,`thumbnail_path` = ?,`size` = ?,`add_time` = ?,`encode_type` = ?,`mime_type` = ?,`is_media_video` = ?,`external_sdcard` = ?,`is_new` = ?,`is_encrypted` = ?,`has_load` = ?,`audio_path` = ? WHERE `video_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoInfo value) {
                // Bindings 1 to 23 repeat the insert adapter's order exactly, so a column added to
                // one adapter must be added to both.
                stmt.bindLong(1, value.getVideoId());
                stmt.bindLong(2, value.getMediaId());
                stmt.bindLong(3, value.getDurationTime());
                if (value.getPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getPath());
                }
                stmt.bindLong(5, value.getLastTime());
                if (value.getVideoType() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getVideoType());
                }
                if (value.getResolution() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getResolution());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTitle());
                }
                stmt.bindLong(9, value.getWidth());
                stmt.bindLong(10, value.getHeight());
                stmt.bindLong(11, value.getRotationDegrees());
                if (value.getVideoFolderName() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getVideoFolderName());
                }
                if (value.getThumbnailPath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getThumbnailPath());
                }
                stmt.bindLong(14, value.getSize());
                stmt.bindLong(15, value.getCreatFileTime());
                if (value.getEncodeType() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getEncodeType());
                }
                if (value.getMimeType() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getMimeType());
                }
                final int _tmp;
                _tmp = value.isMediaVideo() ? 1 : 0;
                stmt.bindLong(18, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isExternalSD() ? 1 : 0;
                stmt.bindLong(19, _tmp_1);
                final int _tmp_2;
                _tmp_2 = value.isNew() ? 1 : 0;
                stmt.bindLong(20, _tmp_2);
                final int _tmp_3;
                _tmp_3 = value.isEncrypted() ? 1 : 0;
                stmt.bindLong(21, _tmp_3);
                final int _tmp_4;
                _tmp_4 = value.isHasLoad() ? 1 : 0;
                stmt.bindLong(22, _tmp_4);
                if (value.getAudioPath() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getAudioPath());
                }
                // Placeholder 24 is the WHERE video_id and gets the same value as placeholder 1,
                // so the key is written back unchanged.
                stmt.bindLong(24, value.getVideoId());
            }
        };
        // Deletes every VideoInfo row when executed.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM VideoInfo";
                return _query;
            }
        };
    }

    /**
     * Looks up the row with this video_id. If several rows match, only the first one the cursor
     * returns is mapped. If none match, the result is null, so callers must check for null.
     */
    @Override
    public VideoInfo findByVideoId(long videoId) {
        final String _sql = "SELECT * FROM VideoInfo WHERE video_id = ?";
        // One argument slot for the single placeholder. SQLite numbers placeholders from 1, so
        // videoId is bound into slot 1.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, videoId);
        // Room throws if this runs inside a suspending transaction, before the query is issued.
        this.__db.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor, and null passes no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // All twenty-three column positions are resolved by name up front. A missing column
            // throws rather than letting a getter read the wrong position.
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "video_id");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "media_id");
            final int _cursorIndexOfDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_time");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfLastTime = CursorUtil.getColumnIndexOrThrow(_cursor, "last_time");
            final int _cursorIndexOfVideoType = CursorUtil.getColumnIndexOrThrow(_cursor, "video_type");
            final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
            final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
            final int _cursorIndexOfRotationDegrees = CursorUtil.getColumnIndexOrThrow(_cursor, "rotation_degrees");
            final int _cursorIndexOfVideoFolderName = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_name");
            final int _cursorIndexOfThumbnailPath = CursorUtil.getColumnIndexOrThrow(_cursor, "thumbnail_path");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            // add_time feeds the CreatFileTime field, mirroring how both adapters store it.
            final int _cursorIndexOfCreatFileTime = CursorUtil.getColumnIndexOrThrow(_cursor, "add_time");
            final int _cursorIndexOfEncodeType = CursorUtil.getColumnIndexOrThrow(_cursor, "encode_type");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mime_type");
            final int _cursorIndexOfIsMediaVideo = CursorUtil.getColumnIndexOrThrow(_cursor, "is_media_video");
            final int _cursorIndexOfIsExternalSD = CursorUtil.getColumnIndexOrThrow(_cursor, "external_sdcard");
            final int _cursorIndexOfIsNew = CursorUtil.getColumnIndexOrThrow(_cursor, "is_new");
            final int _cursorIndexOfIsEncrypted = CursorUtil.getColumnIndexOrThrow(_cursor, "is_encrypted");
            final int _cursorIndexOfHasLoad = CursorUtil.getColumnIndexOrThrow(_cursor, "has_load");
            final int _cursorIndexOfAudioPath = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_path");
            // Assigned in exactly one branch, so the result is either a fully filled VideoInfo or
            // null.
            final VideoInfo _result;
            // moveToFirst returns false on an empty result, which sends control to the null branch
            // below.
            if(_cursor.moveToFirst()) {
                _result = new VideoInfo();
                final long _tmpVideoId;
                _tmpVideoId = _cursor.getLong(_cursorIndexOfVideoId);
                _result.setVideoId(_tmpVideoId);
                final long _tmpMediaId;
                _tmpMediaId = _cursor.getLong(_cursorIndexOfMediaId);
                _result.setMediaId(_tmpMediaId);
                final long _tmpDurationTime;
                _tmpDurationTime = _cursor.getLong(_cursorIndexOfDurationTime);
                _result.setDurationTime(_tmpDurationTime);
                final String _tmpPath;
                // Text columns are tested with isNull first, so a stored NULL becomes a null field
                // instead of going through getString.
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _result.setPath(_tmpPath);
                final long _tmpLastTime;
                _tmpLastTime = _cursor.getLong(_cursorIndexOfLastTime);
                _result.setLastTime(_tmpLastTime);
                final String _tmpVideoType;
                if (_cursor.isNull(_cursorIndexOfVideoType)) {
                    _tmpVideoType = null;
                } else {
                    _tmpVideoType = _cursor.getString(_cursorIndexOfVideoType);
                }
                _result.setVideoType(_tmpVideoType);
                final String _tmpResolution;
                if (_cursor.isNull(_cursorIndexOfResolution)) {
                    _tmpResolution = null;
                } else {
                    _tmpResolution = _cursor.getString(_cursorIndexOfResolution);
                }
                _result.setResolution(_tmpResolution);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _result.setTitle(_tmpTitle);
                // Width, height and rotation are read as int, while ids, times and size are read
                // as long, matching the types of their setters.
                final int _tmpWidth;
                _tmpWidth = _cursor.getInt(_cursorIndexOfWidth);
                _result.setWidth(_tmpWidth);
                final int _tmpHeight;
                _tmpHeight = _cursor.getInt(_cursorIndexOfHeight);
                _result.setHeight(_tmpHeight);
                final int _tmpRotationDegrees;
                _tmpRotationDegrees = _cursor.getInt(_cursorIndexOfRotationDegrees);
                _result.setRotationDegrees(_tmpRotationDegrees);
                final String _tmpVideoFolderName;
                if (_cursor.isNull(_cursorIndexOfVideoFolderName)) {
                    _tmpVideoFolderName = null;
                } else {
                    _tmpVideoFolderName = _cursor.getString(_cursorIndexOfVideoFolderName);
                }
                _result.setVideoFolderName(_tmpVideoFolderName);
                final String _tmpThumbnailPath;
                if (_cursor.isNull(_cursorIndexOfThumbnailPath)) {
                    _tmpThumbnailPath = null;
                } else {
                    _tmpThumbnailPath = _cursor.getString(_cursorIndexOfThumbnailPath);
                }
                _result.setThumbnailPath(_tmpThumbnailPath);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _result.setSize(_tmpSize);
                final long _tmpCreatFileTime;
                _tmpCreatFileTime = _cursor.getLong(_cursorIndexOfCreatFileTime);
                _result.setCreatFileTime(_tmpCreatFileTime);
                final String _tmpEncodeType;
                if (_cursor.isNull(_cursorIndexOfEncodeType)) {
                    _tmpEncodeType = null;
                } else {
                    _tmpEncodeType = _cursor.getString(_cursorIndexOfEncodeType);
                }
                _result.setEncodeType(_tmpEncodeType);
                final String _tmpMimeType;
                if (_cursor.isNull(_cursorIndexOfMimeType)) {
                    _tmpMimeType = null;
                } else {
                    _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                }
                _result.setMimeType(_tmpMimeType);
                // Flags are decoded as value != 0, the reverse of the 1/0 binding. For example, 1
                // and 2 both read as true and 0 reads as false.
                final boolean _tmpIsMediaVideo;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsMediaVideo);
                _tmpIsMediaVideo = _tmp != 0;
                _result.setMediaVideo(_tmpIsMediaVideo);
                final boolean _tmpIsExternalSD;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsExternalSD);
                _tmpIsExternalSD = _tmp_1 != 0;
                _result.setExternalSD(_tmpIsExternalSD);
                final boolean _tmpIsNew;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsNew);
                _tmpIsNew = _tmp_2 != 0;
                _result.setNew(_tmpIsNew);
                final boolean _tmpIsEncrypted;
                final int _tmp_3;
                _tmp_3 = _cursor.getInt(_cursorIndexOfIsEncrypted);
                _tmpIsEncrypted = _tmp_3 != 0;
                _result.setEncrypted(_tmpIsEncrypted);
                final boolean _tmpHasLoad;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfHasLoad);
                _tmpHasLoad = _tmp_4 != 0;
                _result.setHasLoad(_tmpHasLoad);
                // audio_path is the last column and, like the other text columns, may come back
                // null.
                final String _tmpAudioPath;
                if (_cursor.isNull(_cursorIndexOfAudioPath)) {
                    _tmpAudioPath = null;
                } else {
                    _tmpAudioPath = _cursor.getString(_cursorIndexOfAudioPath);
                }
                _result.setAudioPath(_tmpAudioPath);
            } else {
                // With no matching row, null is returned instead of an empty VideoInfo.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when reading a column
            // throws, so the query object goes back for reuse.
            _cursor.close();
            _statement.release();
        }
    }
}
