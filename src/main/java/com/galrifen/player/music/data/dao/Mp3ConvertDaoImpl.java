/*
 * Implements the Mp3ConvertInfo operations over Room. A single insert adapter, built once and held
 * in a field, writes rows inside a transaction that CoroutinesRoom runs. Two readers turn the same
 * newest-first query into lists of Mp3ConvertInfo. getAll blocks the calling thread, while insert
 * and getAllSuspend hand their work to CoroutinesRoom together with the caller's continuation.
 * Each reader copies every row into a new object before closing its cursor and releasing its
 * pooled statement.
 */
package com.galrifen.player.music.data.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.player.music.data.entity.Mp3ConvertInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class Mp3ConvertDaoImpl implements Mp3ConvertDao {
    public final RoomDatabase database;

    /**
     * Built once in the constructor and reused by every insert call, which binds each entity's
     * values into its prepared statement.
     */
    public final EntityInsertionAdapter<Mp3ConvertInfo> insertionAdapter;

    public Mp3ConvertDaoImpl(RoomDatabase db) {
        this.database = db;
        this.insertionAdapter = new EntityInsertionAdapter<Mp3ConvertInfo>(db) {
            @Override
            public String createQuery() {
                // OR REPLACE removes an existing row that would violate a uniqueness constraint
                // before inserting, so a duplicate key overwrites the old row instead of failing.
                return "INSERT OR REPLACE INTO `Mp3ConvertInfo` (`videoId`,`audioId`,`addDate`) VALUES (?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Mp3ConvertInfo value) {
                // A null videoId is stored as SQL NULL, and both readers turn it back into null
                // through isNull.
                if (value.getVideoId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getVideoId());
                }
                statement.bindLong(2, value.getAudioId());
                statement.bindLong(3, value.getAddDate());
            }
        };
    }

    @Override
    public Object insert(Mp3ConvertInfo mp3ConvertInfo,
                         kotlin.coroutines.Continuation<? super Unit> continuation) {
        // The true flag tells CoroutinesRoom that the block writes inside a transaction. The
        // begin, mark-successful and end sequence inside makes the insert commit only when
        // insertionAdapter.insert returns normally.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    insertionAdapter.insert(mp3ConvertInfo);
                    // Skipped when the insert throws, so endTransaction in the finally block rolls
                    // the write back instead of committing it.
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Blocking variant: runs on the caller's thread and returns an empty list, not null, when the
     * table has no rows.
     */
    @Override
    public List<Mp3ConvertInfo> getAll() {
        final String _sql = "SELECT * FROM Mp3ConvertInfo ORDER BY addDate DESC";
        // Zero bind arguments, since the query has no placeholders; the pooled statement is
        // released in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audioId");
            final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
            // The list is presized to the row count, and moveToNext visits rows in the descending
            // addDate order the SQL gives.
            final List<Mp3ConvertInfo> _result = new ArrayList<Mp3ConvertInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item_videoId;
                if (_cursor.isNull(_cursorIndexOfVideoId)) {
                    _item_videoId = null;
                } else {
                    _item_videoId = _cursor.getString(_cursorIndexOfVideoId);
                }
                final long _item_audioId;
                _item_audioId = _cursor.getLong(_cursorIndexOfAudioId);
                final long _item_addDate;
                _item_addDate = _cursor.getLong(_cursorIndexOfAddDate);
                final Mp3ConvertInfo _item = new Mp3ConvertInfo(_item_videoId, _item_audioId, _item_addDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public Object getAllSuspend(kotlin.coroutines.Continuation<? super List<Mp3ConvertInfo>> callback) {
        final String _sql = "SELECT * FROM Mp3ConvertInfo ORDER BY addDate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The signal lets the running query be cancelled if the calling coroutine is cancelled.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false means no transaction is opened for this read.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Mp3ConvertInfo>>() {
            @Override
            public List<Mp3ConvertInfo> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
                    final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audioId");
                    final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
                    final List<Mp3ConvertInfo> _result = new ArrayList<Mp3ConvertInfo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final String _item_videoId;
                        if (_cursor.isNull(_cursorIndexOfVideoId)) {
                            _item_videoId = null;
                        } else {
                            _item_videoId = _cursor.getString(_cursorIndexOfVideoId);
                        }
                        final long _item_audioId;
                        _item_audioId = _cursor.getLong(_cursorIndexOfAudioId);
                        final long _item_addDate;
                        _item_addDate = _cursor.getLong(_cursorIndexOfAddDate);
                        final Mp3ConvertInfo _item = new Mp3ConvertInfo(_item_videoId, _item_audioId, _item_addDate);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Release happens inside call, after the rows are copied, so the pooled
                    // statement goes back only once the query has finished.
                    _statement.release();
                }
            }
        }, callback);
    }
}
