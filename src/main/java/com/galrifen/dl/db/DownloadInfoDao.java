package com.galrifen.dl.db;

import androidx.room.Dao;

/**
 * Room DAO for the DbDownloadInfo table, implemented by DownloadInfoDaoImpl.
 */
@Dao
public interface DownloadInfoDao {
}
