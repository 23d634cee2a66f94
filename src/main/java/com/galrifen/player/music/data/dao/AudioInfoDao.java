/*
 * Declares a Room lookup that loads one AudioInfo row by its id column.
 */
package com.galrifen.player.music.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.galrifen.player.music.data.entity.AudioInfo;

@Dao
public interface AudioInfoDao {

    @Query("SELECT * FROM AudioInfo WHERE id = :arg0")
    AudioInfo findById(long arg0);

}
