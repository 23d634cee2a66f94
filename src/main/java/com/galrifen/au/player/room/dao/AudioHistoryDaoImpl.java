/*
 * Reads and clears the AudioHistoryInfo table of a RoomDatabase supplied at construction.
 * getAllHistory runs a newest-first SELECT and turns each cursor row into an AudioHistoryInfo
 * through readEntity, which fills only the columns the cursor contains. deleteAllHistory runs one
 * reusable prepared DELETE inside a transaction. Both methods run on the calling thread after
 * asserting they are not inside a suspending Room transaction. Both hand back their cursor or
 * statement in a finally block, so a failing query or update still frees it.
 */
package com.galrifen.au.player.room.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.au.player.entity.AudioHistoryInfo;

import java.util.ArrayList;
import java.util.List;

public final class AudioHistoryDaoImpl implements AudioHistoryDao {
    /**
     * The database that all queries, statements and transactions here run against.
     */
    public final RoomDatabase database;

    /**
     * Prepared DELETE that deleteAllHistory borrows with acquire and returns with release, so the
     * compiled statement can be reused across calls.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAllHistory;

    /**
     * Stores the database and builds the shared delete-all statement; that statement's SQL is
     * compiled only when it is first acquired.
     */
    public AudioHistoryDaoImpl(RoomDatabase database) {
        this.database = database;
        new EntityInsertionAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `AudioHistoryInfo` (`id`,`audio_id`,`path`,`start_time`,`play_count`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioHistoryInfo entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getAudioId());
                if (entity.getPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPath());
                }
                statement.bindLong(4, entity.getStartTime());
                statement.bindLong(5, entity.getPlayCount());
            }
        };
        new EntityDeletionOrUpdateAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AudioHistoryInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioHistoryInfo entity) {
                statement.bindLong(1, entity.getId());
            }
        };
        new EntityDeletionOrUpdateAdapter<AudioHistoryInfo>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `AudioHistoryInfo` SET `id` = ?,`audio_id` = ?,`path` = ?,`start_time` = ?,`play_count` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioHistoryInfo entity) {
                statement.bindLong(1, entity.getId());
                statement.bindLong(2, entity.getAudioId());
                if (entity.getPath() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPath());
                }
                statement.bindLong(4, entity.getStartTime());
                statement.bindLong(5, entity.getPlayCount());
                statement.bindLong(6, entity.getId());
            }
        };
        this.__preparedStmtOfDeleteAllHistory = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AudioHistoryInfo";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AudioHistoryInfo WHERE audio_id = ?";
            }
        };
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AudioHistoryInfo WHERE path = ?";
            }
        };
    }

    /**
     * Copies the cursor's current row into a new AudioHistoryInfo without moving the cursor. Each
     * column is looked up by name, and a missing column gives index -1, so its field keeps the
     * default from the no-argument constructor. For example, a cursor that selects only id and
     * path leaves audio_id, start_time and play_count unset.
     */
    public AudioHistoryInfo readEntity(Cursor cursor) {
        int _columnIndexOfId = cursor.getColumnIndex("id");
        int _columnIndexOfAudioId = cursor.getColumnIndex("audio_id");
        int _columnIndexOfPath = cursor.getColumnIndex("path");
        int _columnIndexOfStartTime = cursor.getColumnIndex("start_time");
        int _columnIndexOfPlayCount = cursor.getColumnIndex("play_count");
        AudioHistoryInfo _tmpAudioHistoryInfo = new AudioHistoryInfo();
        if (_columnIndexOfId != -1) {
            _tmpAudioHistoryInfo.setId(cursor.getLong(_columnIndexOfId));
        }
        if (_columnIndexOfAudioId != -1) {
            _tmpAudioHistoryInfo.setAudioId(cursor.getLong(_columnIndexOfAudioId));
        }
        if (_columnIndexOfPath != -1) {
            _tmpAudioHistoryInfo.setPath(cursor.getString(_columnIndexOfPath));
        }
        if (_columnIndexOfStartTime != -1) {
            _tmpAudioHistoryInfo.setStartTime(cursor.getLong(_columnIndexOfStartTime));
        }
        if (_columnIndexOfPlayCount != -1) {
            _tmpAudioHistoryInfo.setPlayCount(cursor.getLong(_columnIndexOfPlayCount));
        }
        return _tmpAudioHistoryInfo;
    }

    /**
     * Returns every row with the latest start_time first, so rows with start_time 200, 500 and 300
     * come back as 500, 300, 200. An empty table gives an empty list, never null.
     */
    public List<AudioHistoryInfo> getAllHistory() {
        String _sql = "SELECT * FROM AudioHistoryInfo ORDER BY start_time DESC";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        // Runs the query synchronously with no cancellation signal. The cursor must be closed and
        // the query released once the rows are read, which the finally block does.
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            List<AudioHistoryInfo> _result = new ArrayList<>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                _result.add(readEntity(_cursor));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Clears all history rows. The statement is acquired before the transaction begins and
     * released after it ends. If executeUpdateDelete throws, setTransactionSuccessful is skipped,
     * so endTransaction rolls the delete back and the statement is still released.
     */
    public void deleteAllHistory() {
        database.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllHistory.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            __preparedStmtOfDeleteAllHistory.release(_stmt);
        }
    }
}
