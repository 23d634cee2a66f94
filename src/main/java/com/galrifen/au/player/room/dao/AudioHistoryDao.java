package com.galrifen.au.player.room.dao;

import androidx.room.Dao;

import com.galrifen.au.player.entity.AudioHistoryInfo;

import java.util.List;

/**
 * The queries that AudioHistoryDaoImpl runs: all history rows, and the removal of them all.
 */
@Dao
public interface AudioHistoryDao {
    List<AudioHistoryInfo> getAllHistory();

    void deleteAllHistory();
}
