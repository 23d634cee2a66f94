/*
 * Declares a blocking Room query listing the PlaylistAudioJoin rows of one playlist.
 */
package com.galrifen.player.music.data.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.galrifen.player.music.data.entity.PlaylistAudioJoin;

import java.util.List;

@Dao
public interface PlaylistAudioJoinDao {

    /**
     * Rows come back with the highest playOrder first, and the whitespace around the SQL has no
     * effect.
     */
    @Query("\n"
            + "           SELECT * FROM PlaylistAudioJoin\n"
            + "           WHERE PlaylistAudioJoin.playlistId=:arg0\n"
            + "           ORDER BY PlaylistAudioJoin.playOrder DESC\n"
            + "           ")
    List<PlaylistAudioJoin> getByPlaylistId(long arg0);

}
