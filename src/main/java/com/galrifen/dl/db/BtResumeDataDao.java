/*
 * Declares lookup, insert and per-task deletion of stored resume data.
 */
package com.galrifen.dl.db;

import androidx.room.Dao;

@Dao
public interface BtResumeDataDao {
   void deleteByTaskKey(String taskKey);

   DbBtResumeData getByTaskKey(String taskKey);

   void insert(DbBtResumeData data);
}
