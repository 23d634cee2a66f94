/*
 * Declares find, insert and delete by task key for a task's metadata record.
 */
package com.galrifen.dl.db;

import androidx.room.Dao;

@Dao
public interface MetadataInfoDao {
   DbMetadataInfo findByTaskKey(String taskKey);

   void deleteByTaskKey(String taskKey);

   void insert(DbMetadataInfo metadataInfo);
}
