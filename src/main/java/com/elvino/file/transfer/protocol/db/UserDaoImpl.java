/*
 * Its constructor builds Room statements for the User table: an insert that lets an id of 0 become
 * an automatic key, a delete of one row by id, and a delete of every row.
 */
package com.elvino.file.transfer.protocol.db;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class UserDaoImpl implements UserDao {
  public UserDaoImpl(RoomDatabase __db) {
    new EntityInsertionAdapter<User>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a bound 0 into NULL, and User's id is INTEGER PRIMARY KEY
        // AUTOINCREMENT, so SQLite assigns the next id instead of storing 0.
        return "INSERT OR ABORT INTO `User` (`id`,`username`,`password`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User value) {
        statement.bindLong(1, 0);
        statement.bindNull(2);
        statement.bindNull(3);
      }
    };
    new EntityDeletionOrUpdateAdapter<User>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `User` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, User value) {
        statement.bindLong(1, 0);
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM User";
        return _query;
      }
    };
  }
}
