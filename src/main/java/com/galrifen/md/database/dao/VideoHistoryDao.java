/*
 * Declares Room access to video_history_info, whose rows are looked up by videoId and carry an
 * is_enable flag. Entries can be switched off, all at once or by id, without being deleted, and
 * findByEnable reads either the enabled or the disabled set.
 */
package com.galrifen.md.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galrifen.md.database.entity.video.VideoHistoryInfo;

import java.util.List;

@Dao
public interface VideoHistoryDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(VideoHistoryInfo... histories);

    @Query("SELECT * FROM video_history_info")
    List<VideoHistoryInfo> getAll();

    /**
     * There is no WHERE clause, so every history row is disabled and none is removed.
     */
    @Query("UPDATE video_history_info SET is_enable = 0")
    void disableAll();

    /**
     * This delete and disableByVideoIds return how many rows they changed; ids with no stored row
     * add nothing to the count.
     */
    @Query("Delete FROM video_history_info WHERE videoId IN (:videoIds)" )
    int deleteByVideoIds(String... videoIds);

    @Query("UPDATE video_history_info SET is_enable = 0 WHERE videoId IN (:videoIds)" )
    int disableByVideoIds(String... videoIds);

    @Query("SELECT * FROM video_history_info WHERE videoId = :videoId")
    VideoHistoryInfo findByVideoId(String videoId);

    @Query("SELECT * FROM video_history_info WHERE videoId IN (:videoIds)")
    List<VideoHistoryInfo> findByVideoIds(String... videoIds);

    @Query("SELECT * FROM video_history_info WHERE is_enable = :isEnable")
    List<VideoHistoryInfo> findByEnable(boolean isEnable);

}
