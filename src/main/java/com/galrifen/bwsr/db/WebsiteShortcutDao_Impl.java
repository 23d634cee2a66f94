/*
 * Creates Room statements for the browser_shortcuts table: an insert that ignores an existing id,
 * an update by id, and a delete by id. The adapters are built in the constructor and are not kept
 * in fields. Their bind methods read the entity each time Room executes them and turn its favicon
 * into bytes through the shared BitmapConverter.
 */
package com.galrifen.bwsr.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.bwsr.db.entity.DBWebsiteShortcut;

public final class WebsiteShortcutDao_Impl implements WebsiteShortcutDao {
    /**
     * Field initializers run before the rest of the constructor body, so the converter exists
     * before any adapter is created. Both adapters share this one instance.
     */
    public final BitmapConverter __bitmapConverter = new BitmapConverter();

    public WebsiteShortcutDao_Impl(RoomDatabase __db) {
        super();
        new EntityInsertionAdapter<DBWebsiteShortcut>(__db) {
            @Override
            public String createQuery() {
                // OR IGNORE skips a row whose id already exists instead of replacing it. nullif(?,
                // 0) writes NULL in place of an id of 0.
                return "INSERT OR IGNORE INTO `browser_shortcuts` (`id`,`favicon`,`title`,`url`,`type`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBWebsiteShortcut value) {
                stmt.bindLong(1, value.getId());
                // Whatever toBytes returns is stored as the favicon, and a null result becomes SQL
                // NULL in that column.
                final byte[] _tmp = __bitmapConverter.toBytes(value.getFavicon());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindBlob(2, _tmp);
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                stmt.bindLong(5, value.getType());
            }
        };
        new EntityDeletionOrUpdateAdapter<DBWebsiteShortcut>(__db) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `browser_shortcuts` SET `id` = ?,`favicon` = ?,`title` = ?,`url` = ?,`type` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBWebsiteShortcut value) {
                stmt.bindLong(1, value.getId());
                final byte[] _tmp = __bitmapConverter.toBytes(value.getFavicon());
                if (_tmp == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindBlob(2, _tmp);
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getUrl());
                }
                stmt.bindLong(5, value.getType());
                // The sixth placeholder is the WHERE id, bound with the same id as the first, so
                // the key is not changed.
                stmt.bindLong(6, value.getId());
            }
        };
        new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM browser_shortcuts WHERE id=?";
            }
        };
    }
}
