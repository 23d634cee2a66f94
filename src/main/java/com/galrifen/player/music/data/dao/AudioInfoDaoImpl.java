/*
 * Implements the AudioInfo lookup over a Room database. findById binds the requested id into a
 * pooled one-argument query, reads at most the first matching row into a new AudioInfo, and
 * returns null when nothing matches. The constructor keeps the database for that query and also
 * builds insert, delete, update and clear-table statements whose SQL and bind order mirror the
 * AudioInfo columns. The query must run outside a suspending transaction. Its cursor and pooled
 * statement are closed or released in a finally block, whether the read succeeds or throws.
 */
package com.galrifen.player.music.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.player.music.data.entity.AudioInfo;

public final class AudioInfoDaoImpl implements AudioInfoDao {
    /**
     * Database handle used by findById both to check the transaction state and to open its cursor.
     */
    public final RoomDatabase database;

    /**
     * Stores db before building the adapters below, and each of them is handed the same database.
     * Their SQL strings and bind positions must stay in step with the AudioInfo columns and with
     * the column reads in findById.
     */
    public AudioInfoDaoImpl(RoomDatabase db) {
        this.database = db;
        new EntityInsertionAdapter<AudioInfo>(db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so an entity whose id is still 0 is
                // inserted without an explicit 0 key. OR IGNORE skips a row that breaks a
                // constraint instead of raising an error.
                return "INSERT OR IGNORE INTO `AudioInfo` (`id`,`mediaId`,`size`,`duration`,`album`,`albumId`,`albumPic`,`artistId`,`artist`,`dateAdd`,`dateModify`,`mimeType`,`path`,`title`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioInfo value) {
                // Bind positions are 1-based and follow the column list in the SQL: id is 1,
                // mediaId is 2, and so on up to title at 14.
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getMediaId());
                statement.bindLong(3, value.getSize());
                statement.bindLong(4, value.getDuration());
                // Each nullable text field (album, albumPic, artist, mimeType, path, title) gets
                // bindNull when absent, so the row stores SQL NULL and findById reads it back as
                // null through isNull.
                if (value.getAlbum() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getAlbum());
                }
                statement.bindLong(6, value.getAlbumId());
                if (value.getAlbumPic() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getAlbumPic());
                }
                statement.bindLong(8, value.getArtistId());
                if (value.getArtist() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getArtist());
                }
                statement.bindLong(10, value.getDateAdd());
                statement.bindLong(11, value.getDateModify());
                if (value.getMimeType() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getMimeType());
                }
                if (value.getPath() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getPath());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getTitle());
                }
            }
        };
        // Deletes by id only: just value.getId() is bound, so the other fields of the passed
        // entity do not affect which row is removed.
        new EntityDeletionOrUpdateAdapter<AudioInfo>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AudioInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioInfo value) {
                statement.bindLong(1, value.getId());
            }
        };
        new EntityDeletionOrUpdateAdapter<AudioInfo>(db) {
            @Override
            public String createQuery() {
                // OR ABORT stops the statement and undoes its own changes on a constraint
                // violation. The fourteen SET slots repeat the insert order, and a fifteenth slot
                // feeds the WHERE clause.
                return "UPDATE OR ABORT `AudioInfo` SET `id` = ?,`mediaId` = ?,`size` = ?,`duration` = ?,`album` = ?,`albumId` = ?,`albumPic` = ?,`artistId` = ?,`artist` = ?,`dateAdd` = ?,`dateModify` = ?,`mimeType` = ?,`path` = ?,`title` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioInfo value) {
                statement.bindLong(1, value.getId());
                statement.bindLong(2, value.getMediaId());
                statement.bindLong(3, value.getSize());
                statement.bindLong(4, value.getDuration());
                if (value.getAlbum() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getAlbum());
                }
                statement.bindLong(6, value.getAlbumId());
                if (value.getAlbumPic() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, value.getAlbumPic());
                }
                statement.bindLong(8, value.getArtistId());
                if (value.getArtist() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, value.getArtist());
                }
                statement.bindLong(10, value.getDateAdd());
                statement.bindLong(11, value.getDateModify());
                if (value.getMimeType() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, value.getMimeType());
                }
                if (value.getPath() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, value.getPath());
                }
                if (value.getTitle() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, value.getTitle());
                }
                // Slot 15 reuses the entity's current id, so the row matched is the one whose id
                // equals the value written into slot 1.
                statement.bindLong(15, value.getId());
            }
        };
        new SharedSQLiteStatement(db) {
            @Override
            public String createQuery() {
                // Takes no arguments and removes every AudioInfo row when run.
                return "DELETE FROM AudioInfo";
            }
        };
    }

    @Override
    public AudioInfo findById(long videoId) {
        final String _sql = "SELECT * FROM AudioInfo WHERE id = ?";
        // acquire takes a statement sized for one argument from Room's shared pool, which is why
        // release must run in the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, videoId);
        // Room rejects this blocking call when the current thread is inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        // The null argument means the query runs with no cancellation signal, and the cursor stays
        // open until the finally block.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            // Column positions are looked up by name once, before any row is read.
            // getColumnIndexOrThrow throws if a column is missing, so a renamed column fails here
            // rather than producing a wrong value.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfMediaId = CursorUtil.getColumnIndexOrThrow(_cursor, "mediaId");
            final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfAlbum = CursorUtil.getColumnIndexOrThrow(_cursor, "album");
            final int _cursorIndexOfAlbumId = CursorUtil.getColumnIndexOrThrow(_cursor, "albumId");
            final int _cursorIndexOfAlbumPic = CursorUtil.getColumnIndexOrThrow(_cursor, "albumPic");
            final int _cursorIndexOfArtistId = CursorUtil.getColumnIndexOrThrow(_cursor, "artistId");
            final int _cursorIndexOfArtist = CursorUtil.getColumnIndexOrThrow(_cursor, "artist");
            final int _cursorIndexOfDateAdd = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAdd");
            final int _cursorIndexOfDateModify = CursorUtil.getColumnIndexOrThrow(_cursor, "dateModify");
            final int _cursorIndexOfMimeType = CursorUtil.getColumnIndexOrThrow(_cursor, "mimeType");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final AudioInfo _result;
            // Only the first row is read, and any further rows are ignored.
            if (_cursor.moveToFirst()) {
                _result = new AudioInfo();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final long _tmpMediaId;
                _tmpMediaId = _cursor.getLong(_cursorIndexOfMediaId);
                _result.setMediaId(_tmpMediaId);
                final long _tmpSize;
                _tmpSize = _cursor.getLong(_cursorIndexOfSize);
                _result.setSize(_tmpSize);
                final long _tmpDuration;
                _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
                _result.setDuration(_tmpDuration);
                final String _tmpAlbum;
                if (_cursor.isNull(_cursorIndexOfAlbum)) {
                    _tmpAlbum = null;
                } else {
                    _tmpAlbum = _cursor.getString(_cursorIndexOfAlbum);
                }
                _result.setAlbum(_tmpAlbum);
                final int _tmpAlbumId;
                // albumId and artistId are read with getInt and passed to int setters, while the
                // other numeric fields use getLong.
                _tmpAlbumId = _cursor.getInt(_cursorIndexOfAlbumId);
                _result.setAlbumId(_tmpAlbumId);
                final String _tmpAlbumPic;
                if (_cursor.isNull(_cursorIndexOfAlbumPic)) {
                    _tmpAlbumPic = null;
                } else {
                    _tmpAlbumPic = _cursor.getString(_cursorIndexOfAlbumPic);
                }
                _result.setAlbumPic(_tmpAlbumPic);
                final int _tmpArtistId;
                _tmpArtistId = _cursor.getInt(_cursorIndexOfArtistId);
                _result.setArtistId(_tmpArtistId);
                final String _tmpArtist;
                if (_cursor.isNull(_cursorIndexOfArtist)) {
                    _tmpArtist = null;
                } else {
                    _tmpArtist = _cursor.getString(_cursorIndexOfArtist);
                }
                _result.setArtist(_tmpArtist);
                final long _tmpDateAdd;
                _tmpDateAdd = _cursor.getLong(_cursorIndexOfDateAdd);
                _result.setDateAdd(_tmpDateAdd);
                final long _tmpDateModify;
                _tmpDateModify = _cursor.getLong(_cursorIndexOfDateModify);
                _result.setDateModify(_tmpDateModify);
                final String _tmpMimeType;
                if (_cursor.isNull(_cursorIndexOfMimeType)) {
                    _tmpMimeType = null;
                } else {
                    _tmpMimeType = _cursor.getString(_cursorIndexOfMimeType);
                }
                _result.setMimeType(_tmpMimeType);
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _result.setPath(_tmpPath);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _result.setTitle(_tmpTitle);
            } else {
                // A missing row yields null rather than an exception, so callers must check the
                // result.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool, and both steps run
            // even when a column read throws.
            _cursor.close();
            _statement.release();
        }
    }
}
