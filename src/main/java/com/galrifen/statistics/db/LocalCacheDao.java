/*
 * Declares the operations on LocalCache rows: insert, delete one row, delete up to a time index,
 * and fetch the earliest row.
 */
package com.galrifen.statistics.db;

import androidx.room.Dao;

@Dao
public interface LocalCacheDao {
    void insert(LocalCache localCache);

    void delete(LocalCache localCache);

    int deleteOlderThan(long earliest);

    LocalCache getEarliest();
}
