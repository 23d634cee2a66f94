/*
 * Declares Room operations on Mp3ConvertInfo rows: a suspending insert that replaces on conflict,
 * and a newest-first listing offered as both a blocking and a suspending call.
 */
package com.galrifen.player.music.data.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galrifen.player.music.data.entity.Mp3ConvertInfo;

import java.util.List;

import kotlin.Unit;

@Dao
public interface Mp3ConvertDao {

    /**
     * REPLACE makes an insert that clashes with an existing key overwrite that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insert(Mp3ConvertInfo mp3ConvertInfo, kotlin.coroutines.Continuation<? super Unit> continuation);

    @Query("SELECT * FROM Mp3ConvertInfo ORDER BY addDate DESC")
    List<Mp3ConvertInfo> getAll();

    @Query("SELECT * FROM Mp3ConvertInfo ORDER BY addDate DESC")
    Object getAllSuspend(kotlin.coroutines.Continuation<? super List<Mp3ConvertInfo>> callback);

}
