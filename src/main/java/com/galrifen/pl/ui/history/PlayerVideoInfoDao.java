package com.galrifen.pl.ui.history;

import androidx.room.Dao;

/**
 * DAO for the PlayerVideoInfo table; it declares no methods.
 */
@Dao
public interface PlayerVideoInfoDao {

}
