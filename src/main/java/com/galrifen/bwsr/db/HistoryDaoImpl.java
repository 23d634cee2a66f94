package com.galrifen.bwsr.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.bwsr.db.entity.DBHistory;

public final class HistoryDaoImpl implements HistoryDao {
  public final RoomDatabase database;

  public final BitmapConverter converters = new BitmapConverter();

  public final EntityInsertionAdapter<DBHistory> insertionAdapter;

  public final EntityDeletionOrUpdateAdapter<DBHistory> deletionAdapter;

  public final EntityDeletionOrUpdateAdapter<DBHistory> updateAdapter;

  public final SharedSQLiteStatement deleteAllStatement;

  public final SharedSQLiteStatement trimStatement;

  public HistoryDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<DBHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `browser_history` (`id`,`addTime`,`url`,`title`,`favicon`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBHistory value) {
        stmt.bindLong(1, value.getId());
        bindRow(stmt, value);
      }
    };
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<DBHistory>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `browser_history` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBHistory value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<DBHistory>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `browser_history` SET `id` = ?,`addTime` = ?,`url` = ?,`title` = ?,`favicon` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBHistory value) {
        stmt.bindLong(1, value.getId());
        bindRow(stmt, value);
        stmt.bindLong(6, value.getId());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM browser_history";
      }
    };
    // Keeps the newest rows by addTime: the first placeholder is the row count above which to
    // trim, the second how many of the newest rows stay.
    this.trimStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "delete from browser_history where (select count(id) from browser_history)> ? and id in (select id from browser_history order by addTime desc limit (select count(id) from browser_history) offset ? ) ";
      }
    };
  }

  private void bindRow(SupportSQLiteStatement stmt, DBHistory value) {
    stmt.bindLong(2, value.getAddTime());
    DaoBinds.bindString(stmt, 3, value.getUrl());
    DaoBinds.bindString(stmt, 4, value.getTitle());
    DaoBinds.bindBlob(stmt, 5, converters.toBytes(value.getFavicon()));
  }
}
