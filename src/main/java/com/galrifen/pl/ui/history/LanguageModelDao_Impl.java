/*
 * Implements the language-model data-access interface on Room. Each method builds its SQL and
 * hands a Callable to CoroutinesRoom.execute with the caller's Continuation, and the Callable runs
 * against the RoomDatabase held in db. Reads acquire a pooled RoomSQLiteQuery and walk a Cursor,
 * turning rows into LanguageModel objects through readLanguageModel. They close the cursor and
 * release the query in a finally block. The insert goes through insertionAdapter inside an
 * explicit transaction, so it commits or rolls back as one unit.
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

import com.galrifen.pl.ui.model.LanguageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

public final class LanguageModelDao_Impl implements LanguageModelDao {
    public final RoomDatabase db;

    /**
     * Holds the prepared INSERT OR REPLACE statement and the binding of a LanguageModel's four
     * fields to its placeholders; only insertLanguageModel uses it.
     */
    public final EntityInsertionAdapter<LanguageModel> insertionAdapter;


    public LanguageModelDao_Impl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertionAdapter = new EntityInsertionAdapter<LanguageModel>(roomDatabase) {

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `translate_language_model` (`languageCode`,`languageName`,`languageLocalName`,`timestamp`) VALUES (?,?,?,?)";
            }

            // Placeholders are 1-based and follow the column list in createQuery: 1 languageCode,
            // 2 languageName, 3 languageLocalName, 4 timestamp. A null string is bound with
            // bindNull instead of bindString.
            @Override
            public void bind(SupportSQLiteStatement supportSQLiteStatement, LanguageModel languageModel) {
                if (languageModel.getLanguageCode() == null) {
                    supportSQLiteStatement.bindNull(1);
                } else {
                    supportSQLiteStatement.bindString(1, languageModel.getLanguageCode());
                }
                if (languageModel.getLanguageName() == null) {
                    supportSQLiteStatement.bindNull(2);
                } else {
                    supportSQLiteStatement.bindString(2, languageModel.getLanguageName());
                }
                if (languageModel.getLanguageLocalName() == null) {
                    supportSQLiteStatement.bindNull(3);
                } else {
                    supportSQLiteStatement.bindString(3, languageModel.getLanguageLocalName());
                }
                supportSQLiteStatement.bindLong(4, languageModel.getTimestamp());
            }
        };
        new SharedSQLiteStatement(roomDatabase) {

            @Override
            public String createQuery() {
                return "DELETE FROM translate_language_model WHERE languageCode = ?";
            }
        };
    }

    @Override
    public Object getLanguageModel(String str, Continuation<? super LanguageModel> continuation) {
        // The second argument is the number of bind arguments, here the single languageCode
        // placeholder. The query object is pooled and must be released after use, which the
        // finally block does.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM translate_language_model WHERE languageCode = ?", 1);
        acquire.bindString(1, str);
        // false runs the Callable without a wrapping transaction; the LanguageModel is delivered
        // through continuation, not returned directly.
        return CoroutinesRoom.execute(this.db, false, new Callable<LanguageModel>() {

            @Override
            public LanguageModel call() throws Exception {
                LanguageModel languageModel = null;
                // maybeCopy false reads the cursor directly, and the null cancellation signal
                // means the query cannot be cancelled midway.
                Cursor query = DBUtil.query(LanguageModelDao_Impl.this.db, acquire, false, null);
                try {
                    // Only the first row is read, and languageCode is the primary key, so there is
                    // at most one match. An empty result leaves languageModel null.
                    if (query.moveToFirst()) {
                        languageModel = LanguageModelDao_Impl.this.readLanguageModel(query);
                    }
                    return languageModel;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override // com.galrifen.pl.ui.history.LanguageModelDao
    public Object getAllLanguageModels(Continuation<? super List<LanguageModel>> continuation) {
        // There are no placeholders, so the bind-argument count is 0. Rows arrive with the newest
        // timestamp first, and the list keeps that order.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM translate_language_model ORDER BY timestamp DESC", 0);
        return CoroutinesRoom.execute(this.db, false, new Callable<List<LanguageModel>>() {

            @Override
            public List<LanguageModel> call() throws Exception {
                Cursor query = DBUtil.query(LanguageModelDao_Impl.this.db, acquire, false, null);
                try {
                    // The cursor's row count presizes the list; an empty table yields an empty
                    // list, not null.
                    ArrayList arrayList = new ArrayList(query.getCount());
                    while (query.moveToNext()) {
                        arrayList.add(LanguageModelDao_Impl.this.readLanguageModel(query));
                    }
                    return arrayList;
                } finally {
                    query.close();
                    acquire.release();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertLanguageModel(final LanguageModel languageModel, Continuation<? super Long> continuation) {
        return CoroutinesRoom.execute(this.db, true, new Callable<Long>() {

            @Override
            public Long call() throws Exception {
                // setTransactionSuccessful is reached only if the insert does not throw; otherwise
                // endTransaction in finally rolls the insert back.
                LanguageModelDao_Impl.this.db.beginTransaction();
                try {
                    // An existing row with the same languageCode is replaced rather than
                    // duplicated; the returned value is the SQLite row id of the written row.
                    long insertAndReturnId = LanguageModelDao_Impl.this.insertionAdapter.insertAndReturnId(languageModel);
                    LanguageModelDao_Impl.this.db.setTransactionSuccessful();
                    return Long.valueOf(insertAndReturnId);
                } finally {
                    LanguageModelDao_Impl.this.db.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Maps the current cursor row to a LanguageModel by column name, so column order in the result
     * set does not matter. A column absent from the cursor (getColumnIndex returns -1) yields null
     * for a string field and 0 for timestamp. For example, a cursor with only languageCode and
     * timestamp gives a model with null languageName and languageLocalName.
     */
    public LanguageModel readLanguageModel(Cursor cursor) {
        String str;
        String str2;
        int columnIndex = cursor.getColumnIndex("languageCode");
        int columnIndex2 = cursor.getColumnIndex("languageName");
        int columnIndex3 = cursor.getColumnIndex("languageLocalName");
        int columnIndex4 = cursor.getColumnIndex("timestamp");
        String str4 = null;
        if (columnIndex == -1) {
            str = null;
        } else {
            str = cursor.getString(columnIndex);
        }
        if (columnIndex2 == -1) {
            str2 = null;
        } else {
            str2 = cursor.getString(columnIndex2);
        }
        if (columnIndex3 != -1) {
            str4 = cursor.getString(columnIndex3);
        }
        return new LanguageModel(str, str2, str4, columnIndex4 == -1 ? 0 : cursor.getLong(columnIndex4));
    }

}
