/*
 * Declares the transfer-record operations that TransferObjectDaoImpl backs with SQL: an insert
 * returning a long, a four-field route lookup, and an update.
 */
package com.elvino.file.transfer.protocol.db;

import androidx.room.Dao;
import com.elvino.file.transfer.protocol.TransferObject;

@Dao
public interface TransferObjectDao {
    long insert(TransferObject transferObject);
    java.util.List<TransferObject> findByRoute(String fromSid, String toSid, String fromPath, String displayName);
    void update(TransferObject transferObject);
}
