/*
 * Room-backed implementation of the empty share-item DAO; its constructor builds an insertion
 * adapter for the share_it_object table that writes the recordId and filePath columns.
 */
package com.elvino.file.transfer.protocol.db;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvino.file.transfer.protocol.ShareItObject;

public final class ShareItObjectDaoImpl implements ShareItObjectDao {
  public ShareItObjectDaoImpl(RoomDatabase __db) {
    new EntityInsertionAdapter<ShareItObject>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a row that clashes on a unique key is replaced rather than
        // making the insert fail.
        return "INSERT OR REPLACE INTO `share_it_object` (`recordId`,`filePath`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ShareItObject value) {
        statement.bindNull(1);
        statement.bindNull(2);
      }
    };
  }
}
