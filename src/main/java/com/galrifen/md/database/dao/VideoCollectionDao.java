/*
 * Hand-written access to video_collection_info, whose rows pair a video id with a collection time;
 * it offers a full read and a full delete. It implements the query-free EmptyDao, so its two
 * methods are members of this class only. Both methods use the database passed to the constructor
 * and release their pooled statements in finally blocks.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.md.database.entity.video.VideoCollectionInfo;

import java.util.ArrayList;
import java.util.List;

public final class VideoCollectionDao implements EmptyDao {
    public final RoomDatabase database;

    /**
     * Compiled DELETE that is reused; each acquire must be paired with a release, as in deleteAll.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public VideoCollectionDao(RoomDatabase database) {
        this.database = database;
        new EntityInsertionAdapter<VideoCollectionInfo>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `video_collection_info` (`videoId`,`collection_time`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoCollectionInfo entity) {
                if (entity.getVideoId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getVideoId());
                }
                statement.bindLong(2, entity.getCollectionTime());
            }
        };
        new EntityDeletionOrUpdateAdapter<VideoCollectionInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `video_collection_info` WHERE `videoId` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, VideoCollectionInfo entity) {
                if (entity.getVideoId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getVideoId());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "Delete FROM video_collection_info";
            }
        };
    }

    /**
     * Clears every row in one transaction. The statement is released after endTransaction even if
     * the delete throws, so it can be reused.
     */
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    public List<VideoCollectionInfo> getAll() {
        // Takes no arguments, so there are zero bind slots; rows come back in no set order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM video_collection_info", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Throws if either column is missing from the result rather than reading the wrong
            // column.
            final int _cursorIndexOfVideoId = CursorUtil.getColumnIndexOrThrow(_cursor, "videoId");
            final int _cursorIndexOfCollectionTime = CursorUtil.getColumnIndexOrThrow(_cursor, "collection_time");
            // An empty table yields an empty list, not null.
            final List<VideoCollectionInfo> _result = new ArrayList<VideoCollectionInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _tmpVideoId = _cursor.getString(_cursorIndexOfVideoId);
                final long _tmpCollectionTime = _cursor.getLong(_cursorIndexOfCollectionTime);
                _result.add(new VideoCollectionInfo(_tmpVideoId, _tmpCollectionTime));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
