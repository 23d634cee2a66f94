package com.galrifen.dl.db;

import androidx.room.Dao;

/**
 * Room DAO for the DbMetadataInfo table, implemented by MetadataInfoDaoImpl.
 */
@Dao
public interface MetadataInfoDao {
}
