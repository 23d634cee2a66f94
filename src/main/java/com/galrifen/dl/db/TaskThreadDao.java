/*
 * Declares batch insert, lookup and deletion of task thread rows, keyed by task.
 */
package com.galrifen.dl.db;

import androidx.room.Dao;

import java.util.List;

@Dao
public interface TaskThreadDao {
   void insertAll(DbTaskThread... taskThreads);

   void deleteByTaskKey(String taskKey);

   List<DbTaskThread> findByTaskKey(String taskKey);
}
