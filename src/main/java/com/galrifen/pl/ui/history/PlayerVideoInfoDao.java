package com.galrifen.pl.ui.history;

import androidx.room.Dao;

import com.galrifen.pl.ui.PlayerVideoInfo;

import java.util.List;

/**
 * DAO for the PlayerVideoInfo table.
 */
@Dao
public interface PlayerVideoInfoDao {
    List<PlayerVideoInfo> getAll();

    void deleteAll();
}
