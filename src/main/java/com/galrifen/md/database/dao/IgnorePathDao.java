package com.galrifen.md.database.dao;

import androidx.room.Dao;

/**
 * Declares no queries. The ignore_path lookup lives on IgnorePathDaoImpl itself.
 */
@Dao
public interface IgnorePathDao {
}
