/*
 * Implements TranslateContentDao with Room, running every operation as a Callable passed to
 * CoroutinesRoom.execute together with the caller's Continuation. Writes (insert, deleteById,
 * deleteOldest) pass true so Room runs them on its transaction dispatcher, and each also wraps its
 * statement in an explicit begin, setTransactionSuccessful and endTransaction sequence. Reads
 * (getById, countAll) pass false. The translation map is stored as text through
 * SubtitleTranslateConverter. Shared statements are acquired and released inside each callable, so
 * they are reused across calls.
 */
package com.galrifen.pl.ui.history;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.pl.ui.model.SubtitleTranslateConverter;
import com.galrifen.pl.ui.model.TranslateContentModel;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class TranslateContentDaoImpl implements TranslateContentDao {
    public final RoomDatabase database;

    /**
     * Binds id, the converted translateLangMap and timestamp in the column order of its INSERT; a
     * row with an existing id is replaced.
     */
    public final EntityInsertionAdapter<TranslateContentModel> insertionAdapter;

    public final SharedSQLiteStatement deleteByIdStatement;

    public final SharedSQLiteStatement deleteOldestStatement;

    public TranslateContentDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter<TranslateContentModel>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, TranslateContentModel value) {
                if (value.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value.getId());
                }
                // The map is serialized to a string; a null string is stored as SQL NULL.
                String translateLangMap = SubtitleTranslateConverter.converterTranslateLangMap(value.getTranslateLangMap());
                if (translateLangMap == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, translateLangMap);
                }
                statement.bindLong(3, value.getTimestamp());
            }

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `translate_content_model` (`id`,`translateLangMap`,`timestamp`) VALUES (?,?,?)";
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM translate_content_model WHERE id = ?";
            }
        };
        this.deleteOldestStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The placeholder is the LIMIT of the inner SELECT, and the outer DELETE removes
                // every row whose timestamp is among those selected. Ties can therefore remove
                // more rows than the limit: with timestamps 1, 1, 2 and a limit of 1, the inner
                // query returns one timestamp of 1 and both rows stamped 1 are deleted.
                return "DELETE FROM translate_content_model WHERE timestamp IN (SELECT timestamp FROM translate_content_model ORDER BY timestamp ASC LIMIT ?)";
            }
        };
    }

    /**
     * Deletes the row with the given id. A null id binds NULL, and id = NULL matches no row.
     */
    @Override
    public Object deleteById(final String id, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement acquire = TranslateContentDaoImpl.this.deleteByIdStatement.acquire();
                String boundId = id;
                if (boundId == null) {
                    acquire.bindNull(1);
                } else {
                    acquire.bindString(1, boundId);
                }
                // If executeUpdateDelete throws, the transaction ends without being marked
                // successful and rolls back. The finally block still releases the statement.
                TranslateContentDaoImpl.this.database.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    TranslateContentDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TranslateContentDaoImpl.this.database.endTransaction();
                    // The release comes after endTransaction, so the shared statement is reused
                    // only once this delete has finished.
                    TranslateContentDaoImpl.this.deleteByIdStatement.release(acquire);
                }
            }
        }, continuation);
    }

    /**
     * Resolves with the rowid that insertAndReturnId reports for the written row.
     */
    @Override
    public Object insert(final TranslateContentModel translateContentModel, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                TranslateContentDaoImpl.this.database.beginTransaction();
                try {
                    long insertAndReturnId = TranslateContentDaoImpl.this.insertionAdapter.insertAndReturnId(translateContentModel);
                    TranslateContentDaoImpl.this.database.setTransactionSuccessful();
                    return insertAndReturnId;
                } finally {
                    TranslateContentDaoImpl.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object getById(String id, Continuation<? super TranslateContentModel> continuation) {
        // The id is bound on the caller's thread before execute runs. The callable's finally block
        // releases the query, so it stays out of the pool until the read finishes.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM translate_content_model WHERE id = ?", 1);
        if (id == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, id);
        }
        return CoroutinesRoom.execute(this.database, false, new Callable<TranslateContentModel>() {
            @Override
            public TranslateContentModel call() throws Exception {
                TranslateContentModel translateContentModel;
                Cursor query = DBUtil.query(TranslateContentDaoImpl.this.database, acquire, false, null);
                try {
                    // No matching row resolves to null.
                    if (!query.moveToFirst()) {
                        return null;
                    }
                    TranslateContentDaoImpl.this.getClass();
                    int columnIndex = query.getColumnIndex("id");
                    int columnIndex2 = query.getColumnIndex("translateLangMap");
                    int columnIndex3 = query.getColumnIndex("timestamp");
                    // A missing column leaves id and translateLangMap null and timestamp 0.
                    String rowId = columnIndex == -1 ? null : query.getString(columnIndex);
                    HashMap<String, List<String>> translateLangMap = columnIndex2 != -1 ? SubtitleTranslateConverter.getTranslateLangMap(query.getString(columnIndex2)) : null;
                    long timestamp = columnIndex3 == -1 ? 0L : query.getLong(columnIndex3);
                    translateContentModel = new TranslateContentModel(rowId, translateLangMap, timestamp);
                    return translateContentModel;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    /**
     * deleteCount is bound as text into the LIMIT placeholder of the deleteOldest statement, under
     * the same transaction-and-release pattern as deleteById.
     */
    @Override
    public Object deleteOldest(final String deleteCount, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement acquire = TranslateContentDaoImpl.this.deleteOldestStatement.acquire();
                String boundCount = deleteCount;
                if (boundCount == null) {
                    acquire.bindNull(1);
                } else {
                    acquire.bindString(1, boundCount);
                }
                TranslateContentDaoImpl.this.database.beginTransaction();
                try {
                    acquire.executeUpdateDelete();
                    TranslateContentDaoImpl.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TranslateContentDaoImpl.this.database.endTransaction();
                    TranslateContentDaoImpl.this.deleteOldestStatement.release(acquire);
                }
            }
        }, continuation);
    }

    @Override
    public Object countAll(Continuation<? super Integer> continuation) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM translate_content_model", 0);
        return CoroutinesRoom.execute(this.database, false, new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                Cursor query = DBUtil.query(TranslateContentDaoImpl.this.database, acquire, false, null);
                try {
                    // COUNT(*) always produces one row, so an empty table yields 0; null comes
                    // back only if no row or a NULL value is returned.
                    return query.moveToFirst() && !query.isNull(0) ? Integer.valueOf(query.getInt(0)) : null;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }
}
