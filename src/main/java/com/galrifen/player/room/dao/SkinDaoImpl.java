/*
 * Stores and reads `Skin` rows in a Room database, mapping each of the 14 columns to a Skin field
 * in a fixed order. The constructor builds two reusable write adapters, one for insert-or-replace
 * and one for delete by id, and the write methods run them inside an explicit transaction on a
 * coroutine through CoroutinesRoom.execute. The read methods bind arguments into a pooled
 * RoomSQLiteQuery, resolve column indexes by name, copy each cursor row into a new Skin, and close
 * the cursor and release the statement in a finally block. The suspending methods hand their
 * result back through the Continuation, while findSkinByRealName blocks the calling thread.
 */
package com.galrifen.player.room.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.player.common.skin.Skin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Each public method matches one SkinDao operation. The three write paths share the two adapter
 * fields, and every read path repeats the same column-by-column row mapping, so a column added to
 * the table must be added to the INSERT text, to bind, and to all four read mappings.
 */
public final class SkinDaoImpl implements SkinDao {
    /**
     * Shared by every method for transactions and queries, and passed to both adapters so their
     * statements are compiled against the same database.
     */
    public final RoomDatabase database;

    /**
     * Built once in the constructor and used by insert for a single Skin and by insertAll for a
     * list, so both follow the same conflict rule.
     */
    public final EntityInsertionAdapter<Skin> insertionAdapter;

    /**
     * Used only by delete. Only the entity's id reaches the statement.
     */
    public final EntityDeletionOrUpdateAdapter<Skin> deletionAdapter;

    /**
     * Only wires the adapters to the database. The SQL strings are requested from createQuery by
     * the adapters themselves, not at this point.
     */
    public SkinDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<Skin>(database) {
            @Override
            public String createQuery() {
                // The column list order fixes the parameter numbers used in bind below. nullif(?,
                // 0) turns an id of 0 into NULL, so when id is the table's integer primary key
                // SQLite picks a fresh rowid. Any other id that collides with an existing row
                // makes OR REPLACE overwrite that row. For example, saving a Skin with id 0 twice
                // adds two rows, while saving one with id 5 twice leaves a single row with the
                // later values.
                return "INSERT OR REPLACE INTO `Skin` (`id`,`previewStartColor`,`previewEndColor`,`smallPreviewUrl`,`previewUrl`,`remoteSourceUrl`,`remoteSourceMd5`,`price`,`vip`,`local`,`displayName`,`realName`,`type`,`position`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Skin entity) {
                // Parameter numbers are 1-based and must line up with the column list above.
                // Parameter 1 is id, which the nullif wrapper then checks for 0.
                supportSQLiteStatement.bindLong(1, entity.getId());
                // Each nullable text field binds an explicit SQL NULL when its getter returns
                // null, so the stored column reads back as null rather than as text.
                if (entity.getPreviewStartColor() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, entity.getPreviewStartColor());
                }
                if (entity.getPreviewEndColor() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, entity.getPreviewEndColor());
                }
                if (entity.getSmallPreviewUrl() == null) {
                    supportSQLiteStatement.bindNull(4);
                } else {
                    supportSQLiteStatement.bindString(4, entity.getSmallPreviewUrl());
                }
                if (entity.getPreviewUrl() == null) {
                    supportSQLiteStatement.bindNull(5);
                } else {
                    supportSQLiteStatement.bindString(5, entity.getPreviewUrl());
                }
                if (entity.getRemoteSourceUrl() == null) {
                    supportSQLiteStatement.bindNull(6);
                } else {
                    supportSQLiteStatement.bindString(6, entity.getRemoteSourceUrl());
                }
                if (entity.getRemoteSourceMd5() == null) {
                    supportSQLiteStatement.bindNull(7);
                } else {
                    supportSQLiteStatement.bindString(7, entity.getRemoteSourceMd5());
                }
                // Price, type and position are ints widened to long because SupportSQLiteStatement
                // binds integers only as long.
                supportSQLiteStatement.bindLong(8, entity.getPrice());
                // SQLite has no boolean type, so vip and local are stored as 1 or 0. The readers
                // turn any nonzero value back into true, and getVipSkins relies on true being
                // stored as exactly 1.
                final int _tmp = entity.getVip() ? 1 : 0;
                supportSQLiteStatement.bindLong(9, _tmp);
                final int _tmp_1 = entity.getLocal() ? 1 : 0;
                supportSQLiteStatement.bindLong(10, _tmp_1);
                if (entity.getDisplayName() == null) {
                    supportSQLiteStatement.bindNull(11);
                } else {
                    supportSQLiteStatement.bindString(11, entity.getDisplayName());
                }
                if (entity.getRealName() == null) {
                    supportSQLiteStatement.bindNull(12);
                } else {
                    supportSQLiteStatement.bindString(12, entity.getRealName());
                }
                // Parameters 13 and 14 are the last two columns of the INSERT list. A fifteenth
                // column would need a matching placeholder in the VALUES clause as well.
                supportSQLiteStatement.bindLong(13, entity.getType());
                supportSQLiteStatement.bindLong(14, entity.getPosition());
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<Skin>(database) {
            @Override
            public String createQuery() {
                // Matches on id alone, so the other fields of the passed Skin are ignored. A Skin
                // whose id is not in the table deletes nothing and raises no error.
                return "DELETE FROM `Skin` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, Skin entity) {
                // The single placeholder is bound to the entity's id. A Skin with id 0 matches a
                // row only if one is actually stored with id 0.
                supportSQLiteStatement.bindLong(1, entity.getId());
            }
        };
    }

    /**
     * Suspends until the row is written and resumes with its rowid. The true argument marks the
     * work as transactional, so CoroutinesRoom runs it inside a transaction rather than as a plain
     * query.
     */
    @Override
    public Object insert(Skin vararg, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                // Beginning, marking success and ending the transaction must come in this order.
                // If insertAndReturnId throws, setTransactionSuccessful is skipped and
                // endTransaction in finally rolls the write back.
                database.beginTransaction();
                try {
                    // Returns the rowid of the written row. With id 0 this is the new id that
                    // SQLite assigned, which the caller may need to store back on the Skin.
                    long _result = insertionAdapter.insertAndReturnId(vararg);
                    database.setTransactionSuccessful();
                    return _result;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Suspends until the delete is committed and resumes with Unit. The number of removed rows is
     * not reported to the caller.
     */
    @Override
    public Object delete(Skin vararg, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // handle also returns how many rows matched, but that value is dropped here.
                    deletionAdapter.handle(vararg);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Writes the whole list in one transaction, so an exception on any element rolls back every
     * row written before it. An empty list commits a transaction that changes nothing.
     */
    @Override
    public Object insertAll(List<Skin> it, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                database.beginTransaction();
                try {
                    // Each element follows the same insert-or-replace rule as insert, and no ids
                    // are returned. If two elements share a nonzero id, the one later in the list
                    // is the one that remains.
                    insertionAdapter.insert(it);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Lists only rows whose vip column holds exactly 1, which is what bind stores for true. A row
     * written with some other nonzero value would read as vip but would not be listed here.
     */
    @Override
    public Object getVipSkins(Continuation<? super List<Skin>> continuation) {
        final String _sql = "SELECT * FROM Skin WHERE vip = 1";
        // Acquired with 0 arguments because the SQL has no placeholders. The statement is pooled,
        // so it is released in finally once the cursor is done.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Handed to CoroutinesRoom.execute so that cancelling the calling coroutine can cancel the
        // running query.
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Skin>>() {
            @Override
            public List<Skin> call() throws Exception {
                // Runs inside the callable so the read happens on the executor chosen by
                // CoroutinesRoom, not on the thread that called getVipSkins.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are resolved by name once, before the loop, and reused for
                    // every row. A missing column throws at this point instead of producing
                    // half-filled Skins.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPreviewStartColor = CursorUtil.getColumnIndexOrThrow(_cursor, "previewStartColor");
                    final int _cursorIndexOfPreviewEndColor = CursorUtil.getColumnIndexOrThrow(_cursor, "previewEndColor");
                    final int _cursorIndexOfSmallPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPreviewUrl");
                    final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
                    final int _cursorIndexOfRemoteSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSourceUrl");
                    final int _cursorIndexOfRemoteSourceMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSourceMd5");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfVip = CursorUtil.getColumnIndexOrThrow(_cursor, "vip");
                    final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
                    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
                    final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    // Sized from the row count, so no matches gives an empty list, never null.
                    final List<Skin> _result = new ArrayList<Skin>(_cursor.getCount());
                    // moveToNext starts before the first row, so every row is visited exactly once
                    // in the order the cursor returns them. No ORDER BY is given, so that order is
                    // not fixed.
                    while (_cursor.moveToNext()) {
                        final Skin _item;
                        _item = new Skin();
                        final long _tmpId;
                        // id is read without a null check because it maps to a primitive long.
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpPreviewStartColor;
                        // Each nullable text column is checked with isNull first, so SQL NULL
                        // becomes a Java null on the Skin.
                        if (_cursor.isNull(_cursorIndexOfPreviewStartColor)) {
                            _tmpPreviewStartColor = null;
                        } else {
                            _tmpPreviewStartColor = _cursor.getString(_cursorIndexOfPreviewStartColor);
                        }
                        _item.setPreviewStartColor(_tmpPreviewStartColor);
                        final String _tmpPreviewEndColor;
                        if (_cursor.isNull(_cursorIndexOfPreviewEndColor)) {
                            _tmpPreviewEndColor = null;
                        } else {
                            _tmpPreviewEndColor = _cursor.getString(_cursorIndexOfPreviewEndColor);
                        }
                        _item.setPreviewEndColor(_tmpPreviewEndColor);
                        final String _tmpSmallPreviewUrl;
                        if (_cursor.isNull(_cursorIndexOfSmallPreviewUrl)) {
                            _tmpSmallPreviewUrl = null;
                        } else {
                            _tmpSmallPreviewUrl = _cursor.getString(_cursorIndexOfSmallPreviewUrl);
                        }
                        _item.setSmallPreviewUrl(_tmpSmallPreviewUrl);
                        final String _tmpPreviewUrl;
                        if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                            _tmpPreviewUrl = null;
                        } else {
                            _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                        }
                        _item.setPreviewUrl(_tmpPreviewUrl);
                        final String _tmpRemoteSourceUrl;
                        if (_cursor.isNull(_cursorIndexOfRemoteSourceUrl)) {
                            _tmpRemoteSourceUrl = null;
                        } else {
                            _tmpRemoteSourceUrl = _cursor.getString(_cursorIndexOfRemoteSourceUrl);
                        }
                        _item.setRemoteSourceUrl(_tmpRemoteSourceUrl);
                        final String _tmpRemoteSourceMd5;
                        if (_cursor.isNull(_cursorIndexOfRemoteSourceMd5)) {
                            _tmpRemoteSourceMd5 = null;
                        } else {
                            _tmpRemoteSourceMd5 = _cursor.getString(_cursorIndexOfRemoteSourceMd5);
                        }
                        _item.setRemoteSourceMd5(_tmpRemoteSourceMd5);
                        final int _tmpPrice;
                        _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                        _item.setPrice(_tmpPrice);
                        final boolean _tmpVip;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfVip);
                        // Any nonzero value reads as true. For example, 1 gives true and 0 gives
                        // false.
                        _tmpVip = _tmp != 0;
                        _item.setVip(_tmpVip);
                        final boolean _tmpLocal;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfLocal);
                        _tmpLocal = _tmp_1 != 0;
                        _item.setLocal(_tmpLocal);
                        final String _tmpDisplayName;
                        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                            _tmpDisplayName = null;
                        } else {
                            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        }
                        _item.setDisplayName(_tmpDisplayName);
                        final String _tmpRealName;
                        if (_cursor.isNull(_cursorIndexOfRealName)) {
                            _tmpRealName = null;
                        } else {
                            _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
                        }
                        _item.setRealName(_tmpRealName);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _item.setType(_tmpType);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        // Each row gets its own Skin instance, so the list never holds the same
                        // object twice.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing the cursor before releasing the statement returns the pooled query
                    // only after its results are no longer read. This runs on both the normal path
                    // and the exception path.
                    _cursor.close();
                    _statement.release();
                }
            }
        }, continuation);
    }

    /**
     * Returns one Skin or null. A null realName_1 is bound as SQL NULL, and realName = NULL is
     * never true in SQL, so a null argument always yields null, even when rows with a NULL
     * realName exist.
     */
    @Override
    public Object getSkinByRealName(String realName_1, Continuation<? super Skin> continuation) {
        final String _sql = "SELECT * FROM Skin WHERE realName = ?";
        // One argument slot for the single placeholder. The binding happens here on the calling
        // thread, before the query is handed to the coroutine.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (realName_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, realName_1);
        }
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false marks this as a read that needs no transaction. The cancellation signal lets
        // coroutine cancellation abort the query.
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Skin>() {
            @Override
            public Skin call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPreviewStartColor = CursorUtil.getColumnIndexOrThrow(_cursor, "previewStartColor");
                    final int _cursorIndexOfPreviewEndColor = CursorUtil.getColumnIndexOrThrow(_cursor, "previewEndColor");
                    final int _cursorIndexOfSmallPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPreviewUrl");
                    final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
                    final int _cursorIndexOfRemoteSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSourceUrl");
                    final int _cursorIndexOfRemoteSourceMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSourceMd5");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfVip = CursorUtil.getColumnIndexOrThrow(_cursor, "vip");
                    final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
                    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
                    final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    final Skin _result;
                    // Only the first matching row is mapped. If several rows share the same
                    // realName, the SQL has no ORDER BY, so which row comes back is not fixed.
                    if (_cursor.moveToFirst()) {
                        _result = new Skin();
                        final long _tmpId;
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpPreviewStartColor;
                        if (_cursor.isNull(_cursorIndexOfPreviewStartColor)) {
                            _tmpPreviewStartColor = null;
                        } else {
                            _tmpPreviewStartColor = _cursor.getString(_cursorIndexOfPreviewStartColor);
                        }
                        _result.setPreviewStartColor(_tmpPreviewStartColor);
                        final String _tmpPreviewEndColor;
                        if (_cursor.isNull(_cursorIndexOfPreviewEndColor)) {
                            _tmpPreviewEndColor = null;
                        } else {
                            _tmpPreviewEndColor = _cursor.getString(_cursorIndexOfPreviewEndColor);
                        }
                        _result.setPreviewEndColor(_tmpPreviewEndColor);
                        final String _tmpSmallPreviewUrl;
                        if (_cursor.isNull(_cursorIndexOfSmallPreviewUrl)) {
                            _tmpSmallPreviewUrl = null;
                        } else {
                            _tmpSmallPreviewUrl = _cursor.getString(_cursorIndexOfSmallPreviewUrl);
                        }
                        _result.setSmallPreviewUrl(_tmpSmallPreviewUrl);
                        final String _tmpPreviewUrl;
                        if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                            _tmpPreviewUrl = null;
                        } else {
                            _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                        }
                        _result.setPreviewUrl(_tmpPreviewUrl);
                        final String _tmpRemoteSourceUrl;
                        if (_cursor.isNull(_cursorIndexOfRemoteSourceUrl)) {
                            _tmpRemoteSourceUrl = null;
                        } else {
                            _tmpRemoteSourceUrl = _cursor.getString(_cursorIndexOfRemoteSourceUrl);
                        }
                        _result.setRemoteSourceUrl(_tmpRemoteSourceUrl);
                        final String _tmpRemoteSourceMd5;
                        if (_cursor.isNull(_cursorIndexOfRemoteSourceMd5)) {
                            _tmpRemoteSourceMd5 = null;
                        } else {
                            _tmpRemoteSourceMd5 = _cursor.getString(_cursorIndexOfRemoteSourceMd5);
                        }
                        _result.setRemoteSourceMd5(_tmpRemoteSourceMd5);
                        final int _tmpPrice;
                        _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                        _result.setPrice(_tmpPrice);
                        final boolean _tmpVip;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfVip);
                        _tmpVip = _tmp != 0;
                        _result.setVip(_tmpVip);
                        final boolean _tmpLocal;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfLocal);
                        _tmpLocal = _tmp_1 != 0;
                        _result.setLocal(_tmpLocal);
                        final String _tmpDisplayName;
                        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                            _tmpDisplayName = null;
                        } else {
                            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        }
                        _result.setDisplayName(_tmpDisplayName);
                        // The _1 suffix keeps this local separate from the method parameter
                        // realName_1. The value read here is the stored column, which can differ
                        // from the argument only in ways that SQL equality allows.
                        final String _tmpRealName_1;
                        if (_cursor.isNull(_cursorIndexOfRealName)) {
                            _tmpRealName_1 = null;
                        } else {
                            _tmpRealName_1 = _cursor.getString(_cursorIndexOfRealName);
                        }
                        _result.setRealName(_tmpRealName_1);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _result.setType(_tmpType);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _result.setPosition(_tmpPosition);
                    } else {
                        // No matching row gives null rather than an exception, so callers must
                        // check for null.
                        _result = null;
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
     * Blocking twin of getSkinByRealName, with the same SQL, null handling and row mapping. It
     * runs and returns on the caller's thread.
     */
    @Override
    public Skin findSkinByRealName(String realName_1) {
        final String _sql = "SELECT * FROM Skin WHERE realName = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (realName_1 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, realName_1);
        }
        // Throws if called from inside a suspending Room transaction, where a blocking query on
        // this thread could deadlock against the transaction's own thread.
        database.assertNotSuspendingTransaction();
        // Runs synchronously on the current thread. Room rejects queries on the main thread unless
        // the database was built to allow them.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPreviewStartColor = CursorUtil.getColumnIndexOrThrow(_cursor, "previewStartColor");
            final int _cursorIndexOfPreviewEndColor = CursorUtil.getColumnIndexOrThrow(_cursor, "previewEndColor");
            final int _cursorIndexOfSmallPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPreviewUrl");
            final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
            final int _cursorIndexOfRemoteSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSourceUrl");
            final int _cursorIndexOfRemoteSourceMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSourceMd5");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
            final int _cursorIndexOfVip = CursorUtil.getColumnIndexOrThrow(_cursor, "vip");
            final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            final Skin _result;
            // As in the suspending version, any rows after the first are ignored.
            if (_cursor.moveToFirst()) {
                _result = new Skin();
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                _result.setId(_tmpId);
                final String _tmpPreviewStartColor;
                if (_cursor.isNull(_cursorIndexOfPreviewStartColor)) {
                    _tmpPreviewStartColor = null;
                } else {
                    _tmpPreviewStartColor = _cursor.getString(_cursorIndexOfPreviewStartColor);
                }
                _result.setPreviewStartColor(_tmpPreviewStartColor);
                final String _tmpPreviewEndColor;
                if (_cursor.isNull(_cursorIndexOfPreviewEndColor)) {
                    _tmpPreviewEndColor = null;
                } else {
                    _tmpPreviewEndColor = _cursor.getString(_cursorIndexOfPreviewEndColor);
                }
                _result.setPreviewEndColor(_tmpPreviewEndColor);
                final String _tmpSmallPreviewUrl;
                if (_cursor.isNull(_cursorIndexOfSmallPreviewUrl)) {
                    _tmpSmallPreviewUrl = null;
                } else {
                    _tmpSmallPreviewUrl = _cursor.getString(_cursorIndexOfSmallPreviewUrl);
                }
                _result.setSmallPreviewUrl(_tmpSmallPreviewUrl);
                final String _tmpPreviewUrl;
                if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                    _tmpPreviewUrl = null;
                } else {
                    _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                }
                _result.setPreviewUrl(_tmpPreviewUrl);
                final String _tmpRemoteSourceUrl;
                if (_cursor.isNull(_cursorIndexOfRemoteSourceUrl)) {
                    _tmpRemoteSourceUrl = null;
                } else {
                    _tmpRemoteSourceUrl = _cursor.getString(_cursorIndexOfRemoteSourceUrl);
                }
                _result.setRemoteSourceUrl(_tmpRemoteSourceUrl);
                final String _tmpRemoteSourceMd5;
                if (_cursor.isNull(_cursorIndexOfRemoteSourceMd5)) {
                    _tmpRemoteSourceMd5 = null;
                } else {
                    _tmpRemoteSourceMd5 = _cursor.getString(_cursorIndexOfRemoteSourceMd5);
                }
                _result.setRemoteSourceMd5(_tmpRemoteSourceMd5);
                final int _tmpPrice;
                _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                _result.setPrice(_tmpPrice);
                final boolean _tmpVip;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfVip);
                _tmpVip = _tmp != 0;
                _result.setVip(_tmpVip);
                final boolean _tmpLocal;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfLocal);
                _tmpLocal = _tmp_1 != 0;
                _result.setLocal(_tmpLocal);
                final String _tmpDisplayName;
                if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                    _tmpDisplayName = null;
                } else {
                    _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                }
                _result.setDisplayName(_tmpDisplayName);
                final String _tmpRealName_1;
                if (_cursor.isNull(_cursorIndexOfRealName)) {
                    _tmpRealName_1 = null;
                } else {
                    _tmpRealName_1 = _cursor.getString(_cursorIndexOfRealName);
                }
                _result.setRealName(_tmpRealName_1);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                _result.setType(_tmpType);
                final int _tmpPosition;
                _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                _result.setPosition(_tmpPosition);
            } else {
                // An empty cursor maps to null here as well.
                _result = null;
            }
            return _result;
        } finally {
            // Also reached when mapping throws, so the cursor and pooled statement never leak.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row sorted by id ascending, for example stored ids 7, 2 and 5 come back as 2,
     * 5, 7. An empty table gives an empty list.
     */
    @Override
    public Object getAll(Continuation<? super List<Skin>> continuation) {
        // Unlike getVipSkins, the ORDER BY here makes the list order stable between calls.
        final String _sql = "SELECT * FROM Skin ORDER BY id ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Skin>>() {
            @Override
            public List<Skin> call() throws Exception {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfPreviewStartColor = CursorUtil.getColumnIndexOrThrow(_cursor, "previewStartColor");
                    final int _cursorIndexOfPreviewEndColor = CursorUtil.getColumnIndexOrThrow(_cursor, "previewEndColor");
                    final int _cursorIndexOfSmallPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "smallPreviewUrl");
                    final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "previewUrl");
                    final int _cursorIndexOfRemoteSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSourceUrl");
                    final int _cursorIndexOfRemoteSourceMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "remoteSourceMd5");
                    final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "price");
                    final int _cursorIndexOfVip = CursorUtil.getColumnIndexOrThrow(_cursor, "vip");
                    final int _cursorIndexOfLocal = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
                    final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
                    final int _cursorIndexOfRealName = CursorUtil.getColumnIndexOrThrow(_cursor, "realName");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
                    // Presized to the row count, so an empty table gives an empty list, never
                    // null.
                    final List<Skin> _result = new ArrayList<Skin>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Skin _item;
                        _item = new Skin();
                        final long _tmpId;
                        // Row mapping from here on is identical to getVipSkins, so both must
                        // change together.
                        _tmpId = _cursor.getLong(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpPreviewStartColor;
                        if (_cursor.isNull(_cursorIndexOfPreviewStartColor)) {
                            _tmpPreviewStartColor = null;
                        } else {
                            _tmpPreviewStartColor = _cursor.getString(_cursorIndexOfPreviewStartColor);
                        }
                        _item.setPreviewStartColor(_tmpPreviewStartColor);
                        final String _tmpPreviewEndColor;
                        if (_cursor.isNull(_cursorIndexOfPreviewEndColor)) {
                            _tmpPreviewEndColor = null;
                        } else {
                            _tmpPreviewEndColor = _cursor.getString(_cursorIndexOfPreviewEndColor);
                        }
                        _item.setPreviewEndColor(_tmpPreviewEndColor);
                        final String _tmpSmallPreviewUrl;
                        if (_cursor.isNull(_cursorIndexOfSmallPreviewUrl)) {
                            _tmpSmallPreviewUrl = null;
                        } else {
                            _tmpSmallPreviewUrl = _cursor.getString(_cursorIndexOfSmallPreviewUrl);
                        }
                        _item.setSmallPreviewUrl(_tmpSmallPreviewUrl);
                        final String _tmpPreviewUrl;
                        if (_cursor.isNull(_cursorIndexOfPreviewUrl)) {
                            _tmpPreviewUrl = null;
                        } else {
                            _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
                        }
                        _item.setPreviewUrl(_tmpPreviewUrl);
                        final String _tmpRemoteSourceUrl;
                        if (_cursor.isNull(_cursorIndexOfRemoteSourceUrl)) {
                            _tmpRemoteSourceUrl = null;
                        } else {
                            _tmpRemoteSourceUrl = _cursor.getString(_cursorIndexOfRemoteSourceUrl);
                        }
                        _item.setRemoteSourceUrl(_tmpRemoteSourceUrl);
                        final String _tmpRemoteSourceMd5;
                        if (_cursor.isNull(_cursorIndexOfRemoteSourceMd5)) {
                            _tmpRemoteSourceMd5 = null;
                        } else {
                            _tmpRemoteSourceMd5 = _cursor.getString(_cursorIndexOfRemoteSourceMd5);
                        }
                        _item.setRemoteSourceMd5(_tmpRemoteSourceMd5);
                        final int _tmpPrice;
                        _tmpPrice = _cursor.getInt(_cursorIndexOfPrice);
                        _item.setPrice(_tmpPrice);
                        final boolean _tmpVip;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfVip);
                        _tmpVip = _tmp != 0;
                        _item.setVip(_tmpVip);
                        final boolean _tmpLocal;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfLocal);
                        _tmpLocal = _tmp_1 != 0;
                        _item.setLocal(_tmpLocal);
                        final String _tmpDisplayName;
                        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                            _tmpDisplayName = null;
                        } else {
                            _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
                        }
                        _item.setDisplayName(_tmpDisplayName);
                        final String _tmpRealName;
                        if (_cursor.isNull(_cursorIndexOfRealName)) {
                            _tmpRealName = null;
                        } else {
                            _tmpRealName = _cursor.getString(_cursorIndexOfRealName);
                        }
                        _item.setRealName(_tmpRealName);
                        final int _tmpType;
                        _tmpType = _cursor.getInt(_cursorIndexOfType);
                        _item.setType(_tmpType);
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
                        _item.setPosition(_tmpPosition);
                        // Rows are appended in cursor order, which the ORDER BY makes ascending by
                        // id.
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                    // Released only after the cursor is closed, as in the other readers.
                    _statement.release();
                }
            }
        }, continuation);
    }
}
