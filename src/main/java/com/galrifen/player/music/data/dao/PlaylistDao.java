/*
 * Declares Room access to Playlist rows: a blocking oldest-first list, a suspending lookup by id,
 * and a delete of all rows.
 */
package com.galrifen.player.music.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.galrifen.player.music.data.entity.Playlist;

import java.util.List;

@Dao
public interface PlaylistDao {

    @Query("SELECT * FROM Playlist ORDER BY dateAdd ASC")
    List<Playlist> getAll();

    /**
     * Suspends until the lookup finishes, then resumes the continuation with the row matching that
     * id.
     */
    @Query("SELECT * FROM Playlist WHERE id=:arg0")
    Object getById(long arg0, kotlin.coroutines.Continuation<? super Playlist> continuation);

    @Query("DELETE FROM Playlist")
    void deleteAll();

}
