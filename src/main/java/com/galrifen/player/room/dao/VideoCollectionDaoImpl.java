/*
 * Implements VideoCollectionInfoDao over a Room database for the VideoCollectionInfo table. The
 * constructor stores the database and builds statement objects on it: an insert-or-replace, a
 * delete by id, a full-row update by id, a delete-all and a delete by videoid. The delete-all
 * statement is kept in a field for deleteAll, which runs it inside a transaction. getAll builds a
 * pooled query, maps each row into a new VideoCollectionInfo and returns them newest
 * collection_time first. Both methods first have Room assert that they are not inside a suspending
 * transaction.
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

import com.galrifen.player.room.entity.VideoCollectionInfo;

import java.util.ArrayList;
import java.util.List;

public final class VideoCollectionDaoImpl implements VideoCollectionInfoDao {
    /**
     * Database that each statement built in the constructor is tied to, on which deleteAll opens
     * its transaction and getAll runs its query.
     */
    public final RoomDatabase __db;
    /**
     * Reusable DELETE statement: acquire hands out the compiled statement, and release must follow
     * so the next call can take it again.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public VideoCollectionDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        // Insert adapter that binds a VideoCollectionInfo to seven placeholders in the order of
        // the column list, with absent strings bound as SQL NULL.
        new EntityInsertionAdapter<VideoCollectionInfo>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL, e.g. id 0 becomes NULL while id 42 stays
                // 42; OR REPLACE removes any row that clashes on a unique key before inserting.
                return "INSERT OR REPLACE INTO `VideoCollectionInfo` (`id`,`videoid`,`type`,`duration_time`,`path`,`title`,`collection_time`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoCollectionInfo value) {
                // Placeholder numbers follow the column list: 1 is id, 2 is videoid, and so on up
                // to 7 for collection_time. Reordering either side would put values in the wrong
                // columns.
                stmt.bindLong(1, value.getId());
                if (value.getVideoId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getVideoId());
                }
                stmt.bindLong(3, value.getType());
                stmt.bindLong(4, value.getDurationTime());
                if (value.getPath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                stmt.bindLong(7, value.getCollectionTime());
            }
        };
        // Delete adapter that matches rows only on id, so the other fields of the passed object
        // play no part.
        new EntityDeletionOrUpdateAdapter<VideoCollectionInfo>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `VideoCollectionInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoCollectionInfo value) {
                stmt.bindLong(1, value.getId());
            }
        };
        // Update adapter that rewrites all seven columns of the row whose id matches. OR ABORT
        // stops the statement and undoes its changes if a constraint fails.
        new EntityDeletionOrUpdateAdapter<VideoCollectionInfo>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `VideoCollectionInfo` SET `id` = ?,`videoid` = ?,`type` = ?,`duration_time` = ?,`path` = ?,`title` = ?,`collection_time` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, VideoCollectionInfo value) {
                stmt.bindLong(1, value.getId());
                if (value.getVideoId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getVideoId());
                }
                stmt.bindLong(3, value.getType());
                stmt.bindLong(4, value.getDurationTime());
                if (value.getPath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPath());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTitle());
                }
                stmt.bindLong(7, value.getCollectionTime());
                // The eighth placeholder is the WHERE id and takes the same value as placeholder
                // 1, so the row keeps its key.
                stmt.bindLong(8, value.getId());
            }
        };
        // Empties the whole table when executed; deleteAll runs this statement.
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM VideoCollectionInfo";
                return _query;
            }
        };
        // Deletes the rows whose videoid equals the single placeholder.
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM VideoCollectionInfo WHERE videoid = ?";
                return _query;
            }
        };
    }

    /**
     * Deletes every row in one transaction. If executeUpdateDelete throws,
     * setTransactionSuccessful is skipped, so endTransaction rolls back and the exception
     * propagates.
     */
    @Override
    public void deleteAll() {
        // Room throws here when this is called inside a suspending transaction, before any
        // statement is taken.
        this.__db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            // Ending the transaction and releasing the statement both sit in finally, so a failure
            // neither leaves the transaction open nor keeps the shared statement checked out.
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    /**
     * Returns every row with the newest collection_time first. For example, times 100, 300 and 200
     * come back as 300, 200, 100. An empty table gives an empty list, not null.
     */
    @Override
    public List<VideoCollectionInfo> getAll() {
        final String _sql = "SELECT * FROM VideoCollectionInfo ORDER BY collection_time DESC";
        // There are zero bound arguments because the SQL has no placeholders. The query object
        // comes from a pool and goes back in finally.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.__db.assertNotSuspendingTransaction();
        // false tells DBUtil not to copy the cursor, and null means there is no cancellation
        // signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws here rather than letting a getter read the wrong position.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfDurationTime = CursorUtil.getColumnIndexOrThrow(_cursor, "duration_time");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfCollectionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_time");
            final List<VideoCollectionInfo> _result = new ArrayList<VideoCollectionInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final VideoCollectionInfo _item;
                _item = new VideoCollectionInfo();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _item.setId(_tmpId);
                final String _tmpVideoId;
                // Only the text columns are checked for NULL, so a NULL videoid, path or title
                // stays null on the object.
                if (_cursor.isNull(_cursorIndexOfVideoId)) {
                    _tmpVideoId = null;
                } else {
                    _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                }
                _item.setVideoId(_tmpVideoId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _item.setType(_tmpType);
                final long _tmpDurationTime;
                _tmpDurationTime = _cursor.getLong(_cursorIndexOfDurationTime);
                _item.setDurationTime(_tmpDurationTime);
                final String _tmpPath;
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _tmpPath = null;
                } else {
                    _tmpPath = _cursor.getString(_cursorIndexOfPath);
                }
                _item.setPath(_tmpPath);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.setTitle(_tmpTitle);
                final long _tmpCollectionTime;
                _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                _item.setCollectionTime(_tmpCollectionTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
