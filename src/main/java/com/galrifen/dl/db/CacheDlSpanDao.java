/*
 * Declares deletion of cached span rows, either one at a time or for a whole task.
 */
package com.galrifen.dl.db;

import androidx.room.Dao;

@Dao
public interface CacheDlSpanDao {
   void deleteSpan(DbCacheDlSpan cacheDlSpan);

   void deleteByTaskKey(String taskKey);
}
