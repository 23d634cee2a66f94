/*
 * Declares a Room query that looks up a VideoInfo row by video_id.
 */
package com.galrifen.player.room.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.galrifen.player.room.entity.VideoInfo;

@Dao
public interface VideoInfoDao {
    @Query("SELECT * FROM VideoInfo WHERE video_id = :videoId")
    VideoInfo findByVideoId(long videoId);
}
