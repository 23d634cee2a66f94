/*
 * Room DAO for User records; it declares no methods.
 */
package com.elvino.file.transfer.protocol.db;

import androidx.room.Dao;

@Dao
public interface UserDao {
}
