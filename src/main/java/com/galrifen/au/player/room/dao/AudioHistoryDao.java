package com.galrifen.au.player.room.dao;

import androidx.room.Dao;

/**
 * Declares no queries; AudioHistoryDaoImpl defines its methods outside this interface.
 */
@Dao
public interface AudioHistoryDao {
}
