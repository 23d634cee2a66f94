/*
 * Builds the SQL for the browser_search_history table once, in the constructor, against the given
 * RoomDatabase. It makes an insert-or-replace, a delete by id, an update by id, a clear-all and a
 * trim to the newest rows. Room's adapters call createQuery for the SQL text and bind to fill its
 * placeholders from one DBSearchHistory. Each SharedSQLiteStatement reuses its compiled statement
 * across calls.
 */
package com.galrifen.bwsr.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.bwsr.db.entity.DBSearchHistory;
import com.galrifen.md.database.dao.EmptyDao;

public final class SearchHistoryDao_Impl implements EmptyDao {
    public final RoomDatabase db;

    public final EntityInsertionAdapter<DBSearchHistory> insertAdapter;

    public final EntityDeletionOrUpdateAdapter<DBSearchHistory> deletionAdapter;

    public final EntityDeletionOrUpdateAdapter<DBSearchHistory> updateAdapter;

    public final SharedSQLiteStatement clearStatement;

    public final SharedSQLiteStatement trimStatement;

    public SearchHistoryDao_Impl(RoomDatabase database) {
        this.db = database;
        this.insertAdapter = new EntityInsertionAdapter<DBSearchHistory>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, so no row is written with key 0. With
                // OR REPLACE, an id that is already present replaces that row.
                return "INSERT OR REPLACE INTO `browser_search_history` (`id`,`addTime`,`type`,`content`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBSearchHistory value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getAddTime());
                stmt.bindLong(3, value.getType());
                // A null content is stored as SQL NULL rather than failing the bind.
                if (value.getContent() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContent());
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DBSearchHistory>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `browser_search_history` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBSearchHistory value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<DBSearchHistory>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `browser_search_history` SET `id` = ?,`addTime` = ?,`type` = ?,`content` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBSearchHistory value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getAddTime());
                stmt.bindLong(3, value.getType());
                if (value.getContent() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContent());
                }
                // Placeholder 5 is the WHERE id. Placeholder 1 gets the same id, so the update
                // never moves a row to a new key, and OR ABORT stops the statement on a constraint
                // failure.
                stmt.bindLong(5, value.getId());
            }
        };
        this.clearStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM browser_search_history";
            }
        };
        this.trimStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Keeps the newest rows. With both placeholders set to N, nothing is deleted
                // unless there are more than N rows. Otherwise rows are ordered by addTime, newest
                // first, the first N are skipped, and the rest, up to the total count, are
                // deleted. For example, 12 rows and N = 10 delete the 2 oldest. Rows with equal
                // addTime are ordered as SQLite chooses, so which of them survives at the cut is
                // not fixed.
                return "delete from browser_search_history where (select count(id) from browser_search_history)> ? and id in (select id from browser_search_history order by addTime desc limit (select count(id) from browser_search_history) offset ? ) ";
            }
        };
    }
}
