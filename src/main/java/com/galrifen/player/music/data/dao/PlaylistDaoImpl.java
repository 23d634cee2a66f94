/*
 * Room data access for the Playlist table. getAll reads every row synchronously in dateAdd order,
 * getById loads one row through a suspending Room call, and deleteAll clears the table inside a
 * transaction. Each read maps the id, name, cover, dateAdd and description columns onto a new
 * Playlist, keeping NULL text columns as null. Read queries come from RoomSQLiteQuery's pool and
 * are released in finally blocks, while deleteAll reuses one shared compiled statement.
 */
package com.galrifen.player.music.data.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.player.music.data.entity.Playlist;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class PlaylistDaoImpl implements PlaylistDao {
    public final RoomDatabase database;
    /**
     * Compiled once and reused by deleteAll; every acquire must be matched by a release so the
     * statement can be handed out again.
     */
    public final SharedSQLiteStatement deleteAllStatement;

    public PlaylistDaoImpl(RoomDatabase database) {
        this.database = database;
        // INSERT OR FAIL makes a conflicting row fail the statement rather than replace it.
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh row id: a Playlist
        // with id 0 gets the next free id, while one with id 7 is inserted as 7.
        new EntityInsertionAdapter<Playlist>(database) {
            @Override
            public String createQuery() {
                return "INSERT OR FAIL INTO `Playlist` (`id`,`name`,`cover`,`dateAdd`,`description`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Playlist value) {
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getCover() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCover());
                }
                // dateAdd is a primitive long, so unlike the text columns it needs no NULL branch.
                statement.bindLong(4, value.getDateAdd());
                if (value.getDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDescription());
                }
            }
        };
        // Deletion matches on the primary key alone; the other fields of the passed Playlist play
        // no part.
        new EntityDeletionOrUpdateAdapter<Playlist>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `Playlist` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Playlist value) {
                statement.bindLong(1, value.getId());
            }
        };
        // The id is bound twice: position 1 rewrites it and position 6 selects the row, so the key
        // stays unchanged. OR ABORT undoes the statement's changes on a constraint violation.
        new EntityDeletionOrUpdateAdapter<Playlist>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `Playlist` SET `id` = ?,`name` = ?,`cover` = ?,`dateAdd` = ?,`description` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Playlist value) {
                statement.bindLong(1, value.getId());
                if (value.getName() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, value.getName());
                }
                if (value.getCover() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, value.getCover());
                }
                statement.bindLong(4, value.getDateAdd());
                if (value.getDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, value.getDescription());
                }
                statement.bindLong(6, value.getId());
            }
        };
        // Removes a single row once its id placeholder is bound.
        new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Playlist WHERE id=?";
            }
        };
        // No WHERE clause, so executing it removes every Playlist row.
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM Playlist";
            }
        };
    }


    @Override
    public List<Playlist> getAll() {
        // Zero bind arguments; ascending dateAdd puts the earliest-added playlist first in the
        // returned list.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM Playlist ORDER BY dateAdd ASC", 0);
        // Room rejects this blocking read while a suspending transaction is in progress.
        this.database.assertNotSuspendingTransaction();
        // maybeCopy is false, so rows are read straight from the live cursor, and no cancellation
        // signal is passed.
        Cursor query = DBUtil.query(this.database, acquire, false, null);
        try {
            // Indexes are resolved once by column name before the loop; a missing column throws
            // IllegalArgumentException.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "cover");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "dateAdd");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "description");
            // Presized to the row count; an empty table yields an empty list, not null.
            ArrayList arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                Playlist playlist = new Playlist();
                playlist.setId(query.getLong(columnIndexOrThrow));
                playlist.setName(query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2));
                playlist.setCover(query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3));
                playlist.setDateAdd(query.getLong(columnIndexOrThrow4));
                playlist.setDescription(query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5));
                arrayList.add(playlist);
            }
            return arrayList;
        } finally {
            // Runs even if mapping throws, so the cursor is closed and the pooled query is
            // returned every time.
            query.close();
            acquire.release();
        }
    }

    @Override
    public Object getById(long id, Continuation<? super Playlist> continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM Playlist WHERE id=?", 1);
        // Fills the single placeholder declared by the argument count of 1 above.
        acquire.bindLong(1, id);
        // The blocking read runs inside Room's coroutine wrapper outside a transaction. The
        // cancellation signal lets coroutine cancellation abort the query. The Object return
        // follows the suspend-function convention of a suspension marker or the loaded Playlist.
        return CoroutinesRoom.execute(this.database, false, DBUtil.createCancellationSignal(), new Callable<Playlist>() {
            @Override
            public Playlist call() throws Exception {
                Cursor query = DBUtil.query(PlaylistDaoImpl.this.database, acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "name");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "cover");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "dateAdd");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "description");
                    Playlist playlist = null;
                    // Holds the description and stays null when that column is NULL.
                    String string = null;
                    // Only the first row is read; when no row matches, the null Playlist becomes
                    // the coroutine's result.
                    if (query.moveToFirst()) {
                        Playlist entity = new Playlist();
                        entity.setId(query.getLong(columnIndexOrThrow));
                        entity.setName(query.isNull(columnIndexOrThrow2) ? null : query.getString(columnIndexOrThrow2));
                        entity.setCover(query.isNull(columnIndexOrThrow3) ? null : query.getString(columnIndexOrThrow3));
                        entity.setDateAdd(query.getLong(columnIndexOrThrow4));
                        if (!query.isNull(columnIndexOrThrow5)) {
                            string = query.getString(columnIndexOrThrow5);
                        }
                        entity.setDescription(string);
                        playlist = entity;
                    }
                    return playlist;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }


    @Override
    public void deleteAll() {
        // The statement is acquired before the transaction begins and released only after it ends.
        // If executeUpdateDelete throws, setTransactionSuccessful is skipped and endTransaction
        // rolls the delete back.
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement acquire = this.deleteAllStatement.acquire();
        this.database.beginTransaction();
        try {
            acquire.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteAllStatement.release(acquire);
        }
    }
}
