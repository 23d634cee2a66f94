/*
 * Declares Room access to playlists in video_play_list and to their membership rows in
 * playlist_video_cross_ref, which pair a playlist id with a member id and carry a playOrder. The
 * same cross-ref table serves audio playlists: getAudioInPlaylist joins its videoId column to
 * audio_info.id, so videoId holds either a video id or an audio id. Playlists are told apart by
 * file_type, and order within one is changed row by row through updatePlayOrder.
 */
package com.galrifen.md.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.galrifen.md.database.entity.Playlist;
import com.galrifen.md.database.entity.PlaylistCrossRef;
import com.galrifen.md.database.entity.audio.AudioInfoAndPlayListCrossRef;
import com.galrifen.md.database.entity.video.VideoInfoAndPlayListCrossRef;

import java.util.List;

@Dao
public interface PlaylistDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertPlaylist(Playlist playlist);

    /**
     * REPLACE means that re-inserting a ref that conflicts with a stored one overwrites it,
     * including its playOrder, instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertCrossRefs(PlaylistCrossRef... crossRefs);

    @Query("SELECT * FROM video_play_list where id = :playlistId")
    Playlist findPlaylistById(String playlistId);

    @Query("SELECT * FROM video_play_list where name = :playlistName AND file_type = :fileType")
    Playlist findPlaylistByNameAndType(String playlistName, int fileType);

    @Query("SELECT * FROM playlist_video_cross_ref where playlistId = :playlistId AND videoId = :videoId")
    PlaylistCrossRef getCrossRef(String playlistId, String videoId);

    /**
     * Counts membership rows across all playlists, so an id that appears in three playlists gives
     * 3.
     */
    @Query("SELECT count(*) FROM playlist_video_cross_ref where videoId = :fileId")
    int countByVideoId(String fileId);

    /**
     * Deletes only the listed members of one playlist; the same ids in other playlists are left
     * untouched.
     */
    @Query("DELETE FROM playlist_video_cross_ref WHERE playlistId = :playlist AND videoId IN (:videoIds) ")
    void deleteVideoCrossRefs(String playlist, String ...videoIds);

    @Query("DELETE FROM video_play_list WHERE id = :playlistId")
    void deletePlaylist(String playlistId);

    /**
     * Both joins return every column of the media row together with the cross-ref row, so each
     * result also carries its membership data.
     */
    @Query("SELECT * FROM video_info\n" +
            "            INNER JOIN playlist_video_cross_ref \n" +
            "            ON video_info.id=playlist_video_cross_ref.videoId \n" +
            "            WHERE playlist_video_cross_ref.playlistId=:playlistId")
    List<VideoInfoAndPlayListCrossRef> getVideosInPlaylist(String playlistId);

    @Query("SELECT * FROM audio_info\n" +
            "            INNER JOIN playlist_video_cross_ref \n" +
            "            ON audio_info.id=playlist_video_cross_ref.videoId \n" +
            "            WHERE playlist_video_cross_ref.playlistId=:playlistId")
    List<AudioInfoAndPlayListCrossRef> getAudioInPlaylist(String playlistId);

    /**
     * Changes a single membership row, so reordering several items takes one call per changed row.
     */
    @Query("UPDATE playlist_video_cross_ref SET playOrder = :order WHERE playlistId = :playlistId AND videoId = :videoId")
    void updatePlayOrder(String playlistId, String videoId, int order);

    @Update
    void updatePlaylist(Playlist playlist);

    @Update
    void updatePlaylists(Playlist... playlist);

    @Query("SELECT * FROM playlist_video_cross_ref where playlistId = :playlistId")
    List<PlaylistCrossRef> getCrossRefsByPlaylistId(String playlistId);

    @Query("SELECT * FROM video_play_list where file_type = :fileType")
    List<Playlist> getPlaylistsByFileType(int fileType);

    @Query("DELETE FROM playlist_video_cross_ref WHERE playlistId = :playlistId")
    void deleteCrossRefsByPlaylistId(String playlistId);
}
