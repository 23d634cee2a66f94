/*
 * Declares two Room queries on VideoCollectionInfo: list every row by collection_time, highest
 * first, and delete every row.
 */
package com.galrifen.player.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.galrifen.player.room.entity.VideoCollectionInfo;

import java.util.List;

@Dao
public interface VideoCollectionInfoDao {
    @Query("SELECT * FROM VideoCollectionInfo ORDER BY collection_time DESC")
    List<VideoCollectionInfo> getAll();

    @Query("DELETE FROM VideoCollectionInfo")
    void deleteAll();
}
