/*
 * Room data-access interface for PlayerVideoInfo rows: list them all with the latest play_time
 * first, or delete every row.
 */
package com.galrifen.pl.ui.history;

import androidx.room.Dao;
import androidx.room.Query;

import com.galrifen.pl.ui.PlayerVideoInfo;

import java.util.List;

/**
 * DAO for the PlayerVideoInfo table.
 */
@Dao
public interface PlayerVideoInfoDao {
    @Query("SELECT * FROM PlayerVideoInfo ORDER BY play_time DESC")
    List<PlayerVideoInfo> getAll();

    @Query("DELETE FROM PlayerVideoInfo")
    void deleteAll();
}
