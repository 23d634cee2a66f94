package com.galrifen.bwsr.db;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Binds a nullable value to a statement placeholder, NULL when the value is null.
 */
final class DaoBinds {
  static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  static void bindBlob(SupportSQLiteStatement stmt, int index, byte[] value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindBlob(index, value);
    }
  }
}
