/*
 * Implements AudioInfoDao against a RoomDatabase. Writes go through three entity adapters and one
 * shared DELETE statement, all built once in the constructor. Reads build a RoomSQLiteQuery on
 * each call and turn cursor rows into AudioInfoBean objects with readEntity. All methods except
 * findByIdSync wrap their work in a Callable and hand it to CoroutinesRoom.execute together with
 * the caller's Continuation. Writes run inside a begin, mark-successful, end transaction sequence
 * so that a failure rolls the change back, and every cursor and query is freed in a finally block.
 */
package com.galrifen.au.player.room.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.au.player.entity.AudioInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class AudioInfoDaoImpl implements AudioInfoDao {
    /**
     * Source of connections, transactions and coroutine execution for every method; the adapters
     * and statements below are all bound to it.
     */
    public final RoomDatabase database;
    /**
     * Compiled INSERT OR REPLACE shared by insertAudio and insertAll, so single and batch inserts
     * write the same columns.
     */
    public final EntityInsertionAdapter<AudioInfoBean> __insertionAdapterOfAudioInfoBean;
    /**
     * Deletes by id only and is used by deleteAudio, so the bean's other fields do not affect
     * which row is removed.
     */
    public final EntityDeletionOrUpdateAdapter<AudioInfoBean> __deletionAdapterOfAudioInfoBean;
    /**
     * Rewrites every column of the row whose id matches the bean's id; used by updateAudio.
     */
    public final EntityDeletionOrUpdateAdapter<AudioInfoBean> __updateAdapterOfAudioInfoBean;

    /**
     * DELETE with no WHERE clause, acquired and released around each deleteAll call so the
     * compiled statement can be reused.
     */
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Builds each adapter and statement once; their SQL is compiled lazily when first acquired,
     * and each bind order must match the placeholder order in its createQuery.
     */
    public AudioInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfAudioInfoBean = new EntityInsertionAdapter<AudioInfoBean>(database) {
            @Override
            public String createQuery() {
                // A key conflict replaces the old row instead of failing. When id is the
                // conflicting key, inserting a bean whose id already exists overwrites that row's
                // thirteen columns.
                return "INSERT OR REPLACE INTO `AudioInfoBean` (`id`,`size`,`duration`,`album`,`artist`,`path`,`date_add`,`date_modify`,`title`,`cover`,`audio_order`,`audio_mediaId`,`is_video`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds fields to placeholders 1 to 13 in column order, and nullable strings become
            // SQL NULL. isVideo is stored as 1 or 0, which readEntity reverses with a non-zero
            // check, so true is written as 1 and read back as true.
            @Override
            public void bind(SupportSQLiteStatement statement, AudioInfoBean entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                statement.bindLong(2, entity.getSize());
                statement.bindLong(3, entity.getDuration());
                if (entity.getAlbum() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getAlbum());
                }
                if (entity.getArtist() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getArtist());
                }
                if (entity.getPath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getPath());
                }
                statement.bindLong(7, entity.getDateAdd());
                statement.bindLong(8, entity.getDateModify());
                if (entity.getTitle() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getTitle());
                }
                if (entity.getCover() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getCover());
                }
                statement.bindLong(11, entity.getAudioOrder());
                statement.bindLong(12, entity.getMediaId());
                statement.bindLong(13, entity.isVideo() ? 1L : 0L);
            }
        };
        this.__deletionAdapterOfAudioInfoBean = new EntityDeletionOrUpdateAdapter<AudioInfoBean>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `AudioInfoBean` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioInfoBean entity) {
                // A null id binds NULL, and id = NULL is never true in SQL, so no row is removed
                // and handle reports 0.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
            }
        };
        this.__updateAdapterOfAudioInfoBean = new EntityDeletionOrUpdateAdapter<AudioInfoBean>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation fail the statement with an exception
                // instead of skipping or replacing. The fourteenth placeholder is the WHERE id,
                // bound from the same getId as the first, so the id column keeps its value and
                // only the other twelve columns change.
                return "UPDATE OR ABORT `AudioInfoBean` SET `id` = ?,`size` = ?,`duration` = ?,`album` = ?,`artist` = ?,`path` = ?,`date_add` = ?,`date_modify` = ?,`title` = ?,`cover` = ?,`audio_order` = ?,`audio_mediaId` = ?,`is_video` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, AudioInfoBean entity) {
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, entity.getId());
                }
                statement.bindLong(2, entity.getSize());
                statement.bindLong(3, entity.getDuration());
                if (entity.getAlbum() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getAlbum());
                }
                if (entity.getArtist() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getArtist());
                }
                if (entity.getPath() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getPath());
                }
                statement.bindLong(7, entity.getDateAdd());
                statement.bindLong(8, entity.getDateModify());
                if (entity.getTitle() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, entity.getTitle());
                }
                if (entity.getCover() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.getCover());
                }
                statement.bindLong(11, entity.getAudioOrder());
                statement.bindLong(12, entity.getMediaId());
                statement.bindLong(13, entity.isVideo() ? 1L : 0L);
                // The WHERE value; a null id binds NULL here and matches nothing, so updateAudio
                // then returns 0.
                if (entity.getId() == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, entity.getId());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM AudioInfoBean";
            }
        };
    }

    /**
     * Maps the cursor's current row to a fresh AudioInfoBean without moving the cursor. Columns
     * are looked up by name, so this works for any projection. A column the cursor lacks gets
     * index -1, and its field keeps the bean's default; for example, a cursor with only id and
     * path leaves size, duration and audio_order as the no-argument constructor set them.
     */
    public AudioInfoBean readEntity(Cursor cursor) {
        int indexId = cursor.getColumnIndex("id");
        int indexSize = cursor.getColumnIndex("size");
        int indexDuration = cursor.getColumnIndex("duration");
        int indexAlbum = cursor.getColumnIndex("album");
        int indexArtist = cursor.getColumnIndex("artist");
        int indexPath = cursor.getColumnIndex("path");
        int indexDateAdd = cursor.getColumnIndex("date_add");
        int indexDateModify = cursor.getColumnIndex("date_modify");
        int indexTitle = cursor.getColumnIndex("title");
        int indexCover = cursor.getColumnIndex("cover");
        int indexAudioOrder = cursor.getColumnIndex("audio_order");
        // The media id is read from the audio_mediaId column, not from a column named after the
        // setter.
        int indexMediaId = cursor.getColumnIndex("audio_mediaId");
        int indexIsVideo = cursor.getColumnIndex("is_video");

        AudioInfoBean tmp = new AudioInfoBean();
        if (indexId != -1) tmp.setId(cursor.getString(indexId));
        if (indexSize != -1) tmp.setSize(cursor.getLong(indexSize));
        if (indexDuration != -1) tmp.setDuration(cursor.getLong(indexDuration));
        if (indexAlbum != -1) tmp.setAlbum(cursor.getString(indexAlbum));
        if (indexArtist != -1) tmp.setArtist(cursor.getString(indexArtist));
        if (indexPath != -1) tmp.setPath(cursor.getString(indexPath));
        if (indexDateAdd != -1) tmp.setDateAdd(cursor.getLong(indexDateAdd));
        if (indexDateModify != -1) tmp.setDateModify(cursor.getLong(indexDateModify));
        if (indexTitle != -1) tmp.setTitle(cursor.getString(indexTitle));
        if (indexCover != -1) tmp.setCover(cursor.getString(indexCover));
        if (indexAudioOrder != -1) tmp.setAudioOrder(cursor.getLong(indexAudioOrder));
        if (indexMediaId != -1) tmp.setMediaId(cursor.getLong(indexMediaId));
        // is_video is an integer flag, and any non-zero value reads as true.
        if (indexIsVideo != -1) tmp.setVideo(cursor.getInt(indexIsVideo) != 0);
        return tmp;
    }

    @Override
    public Object findById(String audioId, Continuation<? super AudioInfoBean> continuation) {
        String _sql = "SELECT * FROM AudioInfoBean WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null audioId binds NULL, which matches no row, so the result is null rather than an
        // error.
        if (audioId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, audioId);
        }
        // false means no transaction is wrapped around this read. The statement is acquired
        // outside the Callable but released inside it, so each call uses its own query object
        // exactly once.
        return CoroutinesRoom.execute(database, false, new Callable<AudioInfoBean>() {
            @Override
            public AudioInfoBean call() throws Exception {
                Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Only the first matching row is read; when there is none, the continuation
                    // receives null.
                    if (_cursor.moveToFirst()) {
                        return readEntity(_cursor);
                    }
                    return null;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Follows the same flow as findById, but the query has no ORDER BY, so when several rows share
     * a path, SQLite decides which one comes back first.
     */
    @Override
    public Object findByPath(String path, Continuation<? super AudioInfoBean> continuation) {
        String _sql = "SELECT * FROM AudioInfoBean WHERE path = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        return CoroutinesRoom.execute(database, false, new Callable<AudioInfoBean>() {
            @Override
            public AudioInfoBean call() throws Exception {
                Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    if (_cursor.moveToFirst()) {
                        return readEntity(_cursor);
                    }
                    return null;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Passes true so the work runs as a Room transaction. Inside it, handle returns the number of
     * rows whose id matched, which is 0 when none did.
     */
    @Override
    public Object deleteAudio(AudioInfoBean audioInfo, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int totalRows = 0;
                database.beginTransaction();
                try {
                    totalRows += __deletionAdapterOfAudioInfoBean.handle(audioInfo);
                    // Without this call, endTransaction would roll the delete back; an exception
                    // from handle skips it, so the row survives.
                    database.setTransactionSuccessful();
                    return totalRows;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns all rows ordered by audio_order from highest to lowest, so values 3, 7 and 5 come
     * back as 7, 5, 3. An empty table yields an empty list, never null.
     */
    @Override
    public Object getAllAudios(Continuation<? super List<? extends AudioInfoBean>> continuation) {
        String _sql = "SELECT * FROM AudioInfoBean ORDER BY audio_order DESC";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return CoroutinesRoom.execute(database, false, new Callable<List<AudioInfoBean>>() {
            @Override
            public List<AudioInfoBean> call() throws Exception {
                Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    List<AudioInfoBean> _result = new ArrayList<>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        _result.add(readEntity(_cursor));
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Inserts the whole list in one transaction, so if any row fails, the earlier rows in the
     * batch are rolled back too. The returned list holds, in input order, the row ids reported by
     * each insert, not the beans' string id values.
     */
    @Override
    public Object insertAll(List<? extends AudioInfoBean> audios, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                database.beginTransaction();
                try {
                    List<Long> _result =
                            __insertionAdapterOfAudioInfoBean.insertAndReturnIdsList(audios);
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Acquires the shared statement before opening the transaction and releases it in the finally
     * block after ending it, so a failed delete still hands the statement back; the Unit result
     * only signals completion.
     */
    @Override
    public Object deleteAll(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    __preparedStmtOfDeleteAll.release(_stmt);
                }
            }
        }, continuation);
    }

    /**
     * Single-row form of insertAll, using the same adapter and conflict replacement; the Long
     * result is the row id reported for the insert.
     */
    @Override
    public Object insertAudio(AudioInfoBean audioInfo, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                database.beginTransaction();
                try {
                    long _result = __insertionAdapterOfAudioInfoBean.insertAndReturnId(audioInfo);
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns the number of rows changed, which is 0 when no row has the bean's id. A constraint
     * violation aborts the statement and, after the transaction rolls back, surfaces as an
     * exception through the continuation.
     */
    @Override
    public Object updateAudio(AudioInfoBean audioInfo, Continuation<? super Integer> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int totalRows = 0;
                database.beginTransaction();
                try {
                    totalRows += __updateAdapterOfAudioInfoBean.handle(audioInfo);
                    database.setTransactionSuccessful();
                    return totalRows;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Blocking form of findById that runs on the caller's thread instead of through
     * CoroutinesRoom. The assertion fails fast if it is called while a suspending Room transaction
     * is open, and the result is the first matching row or null.
     */
    @Override
    public AudioInfoBean findByIdSync(String audioId) {
        String _sql = "SELECT * FROM AudioInfoBean WHERE id = ?";
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        _statement.bindString(1, audioId);
        database.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            if (_cursor.moveToFirst()) {
                return readEntity(_cursor);
            }
            return null;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
