/*
 * Implements the playlist-to-audio link lookup over Room. getByPlaylistId binds one playlist id
 * into a pooled query, walks the cursor in descending playOrder and builds a PlaylistAudioJoin for
 * each row. The constructor keeps the database and also builds ignore-insert, replace-insert,
 * delete and update statements. The delete and update select their row by the playlistId and
 * audioId pair. The query must run outside a suspending transaction, and its cursor is closed and
 * its statement released in a finally block.
 */
package com.galrifen.player.music.data.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.player.music.data.entity.PlaylistAudioJoin;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistAudioJoinDaoImpl implements PlaylistAudioJoinDao {
    public final RoomDatabase database;

    public PlaylistAudioJoinDaoImpl(RoomDatabase db) {
        this.database = db;
        // OR IGNORE skips a link that violates a constraint, leaving the existing row untouched.
        new EntityInsertionAdapter<PlaylistAudioJoin>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR IGNORE INTO `PlaylistAudioJoin` (`playOrder`,`playlistId`,`audioId`,`addDate`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistAudioJoin value) {
                statement.bindLong(1, value.getPlayOrder());
                statement.bindLong(2, value.getPlaylistId());
                statement.bindLong(3, value.getAudioId());
                statement.bindLong(4, value.getAddDate());
            }
        };
        // Uses the same column order as the ignore variant, but OR REPLACE overwrites a clashing
        // row, updating its playOrder and addDate.
        new EntityInsertionAdapter<PlaylistAudioJoin>(db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `PlaylistAudioJoin` (`playOrder`,`playlistId`,`audioId`,`addDate`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistAudioJoin value) {
                statement.bindLong(1, value.getPlayOrder());
                statement.bindLong(2, value.getPlaylistId());
                statement.bindLong(3, value.getAudioId());
                statement.bindLong(4, value.getAddDate());
            }
        };
        // Rows are matched by the playlistId and audioId pair, so a delete needs only those two
        // values from the entity.
        new EntityDeletionOrUpdateAdapter<PlaylistAudioJoin>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `PlaylistAudioJoin` WHERE `playlistId` = ? AND `audioId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistAudioJoin value) {
                statement.bindLong(1, value.getPlaylistId());
                statement.bindLong(2, value.getAudioId());
            }
        };
        new EntityDeletionOrUpdateAdapter<PlaylistAudioJoin>(db) {
            @Override
            public String createQuery() {
                // Slots 1 to 4 set the new values and slots 5 and 6 select the row. Because both
                // come from the same entity, the pair written equals the pair matched.
                return "UPDATE OR ABORT `PlaylistAudioJoin` SET `playOrder` = ?,`playlistId` = ?,`audioId` = ?,`addDate` = ? WHERE `playlistId` = ? AND `audioId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PlaylistAudioJoin value) {
                statement.bindLong(1, value.getPlayOrder());
                statement.bindLong(2, value.getPlaylistId());
                statement.bindLong(3, value.getAudioId());
                statement.bindLong(4, value.getAddDate());
                statement.bindLong(5, value.getPlaylistId());
                statement.bindLong(6, value.getAudioId());
            }
        };
    }

    @Override
    public List<PlaylistAudioJoin> getByPlaylistId(long playlistId) {
        final String _sql = "\n"
            + "           SELECT * FROM PlaylistAudioJoin\n"
            + "           WHERE PlaylistAudioJoin.playlistId=?\n"
            + "           ORDER BY PlaylistAudioJoin.playOrder DESC\n"
            + "           ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        // Room rejects this blocking call when the current thread is inside a suspending
        // transaction.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _cursorIndexOfPlayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "playOrder");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfAudioId = CursorUtil.getColumnIndexOrThrow(_cursor, "audioId");
            final int _cursorIndexOfAddDate = CursorUtil.getColumnIndexOrThrow(_cursor, "addDate");
            final List<PlaylistAudioJoin> _result = new ArrayList<PlaylistAudioJoin>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PlaylistAudioJoin _item;
                final long _tmpPlaylistId;
                _tmpPlaylistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                final long _tmpAudioId;
                _tmpAudioId = _cursor.getLong(_cursorIndexOfAudioId);
                final long _tmpAddDate;
                _tmpAddDate = _cursor.getLong(_cursorIndexOfAddDate);
                // The constructor takes playlistId, audioId and addDate. playOrder is not a
                // constructor argument, so it is applied through its setter right after.
                _item = new PlaylistAudioJoin(_tmpPlaylistId,_tmpAudioId,_tmpAddDate);
                final int _tmpPlayOrder;
                // playOrder is read with getInt, although the write statements bind it with
                // bindLong.
                _tmpPlayOrder = _cursor.getInt(_cursorIndexOfPlayOrder);
                _item.setPlayOrder(_tmpPlayOrder);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled statement are freed even when a column lookup throws.
            _cursor.close();
            _statement.release();
        }
    }
}
