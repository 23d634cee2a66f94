package com.galrifen.dl.db;

import androidx.room.Dao;

/**
 * Room DAO for the DbTaskThread table, implemented by TaskThreadDao_Impl.
 */
@Dao
public interface TaskThreadDao {
}
