/*
 * Hand-written Room implementation of AudioHistoryDao over audio_history_info, whose rows pair an
 * audio id with a play time. Writes use adapters built once in the constructor and run inside a
 * transaction. The transaction commits only if setTransactionSuccessful is reached and rolls back
 * if an exception escapes first. Reads bind arguments into a pooled RoomSQLiteQuery and read the
 * cursor through column indexes looked up by name. Finally blocks close the cursor and release the
 * query, so pooled objects return even on error.
 */
package com.galrifen.md.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.md.database.entity.audio.AudioHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public final class AudioHistoryDaoImpl implements AudioHistoryDao {
    public final RoomDatabase database;

    /**
     * Builds INSERT OR REPLACE, so a row that conflicts on a key is replaced rather than raising
     * an error.
     */
    public final EntityInsertionAdapter<AudioHistoryInfo> insertionAdapter;

    /**
     * Deletes by audioId, once for each entity passed to deleteHistories.
     */
    public final EntityDeletionOrUpdateAdapter<AudioHistoryInfo> deletionAdapter;

    public AudioHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `audio_history_info` (`audioId`,`play_time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioHistoryInfo entity) {
                // A null id binds as SQL NULL instead of throwing; bind indexes start at 1.
                if (entity.getAudioId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAudioId());
                }
                statement.bindLong(2, entity.getPlayTime());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `audio_history_info` WHERE `audioId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioHistoryInfo entity) {
                if (entity.getAudioId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getAudioId());
                }
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM audio_history_info";
                return _query;
            }
        };
    }

    @Override
    public int deleteHistoryByAudioIds(final String... audioIds) {
        database.assertNotSuspendingTransaction();
        // The SQL is built per call because the placeholder count must equal the array length:
        // three ids give IN (?,?,?), and none give IN (), which deletes nothing.
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("Delete FROM audio_history_info WHERE audioId IN (");
        final int _inputSize = audioIds.length;
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        // SQLite parameters are 1-based; the index advances once per id, keeping each id aligned
        // with its placeholder.
        int _argIndex = 1;
        for (String _item : audioIds) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        database.beginTransaction();
        try {
            // Returns the number of deleted rows; ids without history add nothing.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public AudioHistoryInfo getHistoryByAudioId(final String videoId) {
        final String _sql = "SELECT * FROM audio_history_info WHERE audioId = ?";
        // Acquires a pooled query with one argument slot, which the finally block releases.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (videoId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, videoId);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audioId");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
            final AudioHistoryInfo _result;
            // Only the first row is read; returns null when nothing matches.
            if (_cursor.moveToFirst()) {
                final String _tmpAudioId;
                _tmpAudioId = _cursor.getString(_cursorIndexOfAudioId);
                final long _tmpPlayTime;
                _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
                _result = new AudioHistoryInfo(_tmpAudioId, _tmpPlayTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteHistories(final AudioHistoryInfo... historyInfos) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Deletes each entity in turn within one transaction, so a failure partway undoes the
            // earlier deletions.
            deletionAdapter.handleMultiple(historyInfos);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<AudioHistoryInfo> getHistoryPage(final int limit, final int offset) {
        final String _sql = "SELECT * FROM audio_history_info ORDER BY play_time DESC LIMIT ? OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // For example, limit 20 and offset 40 return rows 41 to 60 in newest-first order.
        _statement.bindLong(_argIndex, limit);
        _argIndex = 2;
        _statement.bindLong(_argIndex, offset);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audioId");
            final int _cursorIndexOfPlayTime = CursorUtil.getColumnIndexOrThrow(_cursor, "play_time");
            // Sized to the row count; an empty page gives an empty list, never null.
            final List<AudioHistoryInfo> _result = new ArrayList<AudioHistoryInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final AudioHistoryInfo _item;
                final String _tmpAudioId;
                _tmpAudioId = _cursor.getString(_cursorIndexOfAudioId);
                final long _tmpPlayTime;
                _tmpPlayTime = _cursor.getLong(_cursorIndexOfPlayTime);
                _item = new AudioHistoryInfo(_tmpAudioId, _tmpPlayTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void insertHistories(final AudioHistoryInfo... historyInfos) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // All entities go in one transaction, so either every row is written or none is.
            insertionAdapter.insert(historyInfos);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
