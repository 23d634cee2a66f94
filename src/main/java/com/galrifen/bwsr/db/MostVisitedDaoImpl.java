package com.galrifen.bwsr.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.galrifen.bwsr.db.entity.DBMostVisited;

public final class MostVisitedDaoImpl implements MostVisitedDao {
  public final RoomDatabase database;

  public final BitmapConverter converters = new BitmapConverter();

  public final EntityInsertionAdapter<DBMostVisited> insertionAdapter;

  public final SharedSQLiteStatement deleteAllStatement;

  public MostVisitedDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<DBMostVisited>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `browser_most_visited` (`id`,`title`,`url`,`icon`,`visits`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBMostVisited value) {
        stmt.bindLong(1, value.getId());
        DaoBinds.bindString(stmt, 2, value.getTitle());
        DaoBinds.bindString(stmt, 3, value.getUrl());
        DaoBinds.bindBlob(stmt, 4, converters.toBytes(value.getIcon()));
        stmt.bindLong(5, value.getVisits());
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM browser_most_visited";
      }
    };
  }
}
