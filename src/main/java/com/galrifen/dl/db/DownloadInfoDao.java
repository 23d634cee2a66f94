/*
 * Declares lookup by task key or by any of several states, plus insert and delete of download
 * records.
 */
package com.galrifen.dl.db;

import androidx.room.Dao;

import java.util.List;

@Dao
public interface DownloadInfoDao {
   DbDownloadInfo getByTaskKey(String taskKey);

   List<DbDownloadInfo> getByStates(String... states);

   void insert(DbDownloadInfo dbDownloadInfo);

   void delete(DbDownloadInfo dbDownloadInfo);
}
