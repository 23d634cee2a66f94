/*
 * Room DAO interface for website shortcuts, declaring no queries of its own.
 */
package com.galrifen.bwsr.db;

import androidx.room.Dao;

@Dao
public interface WebsiteShortcutDao {

}
