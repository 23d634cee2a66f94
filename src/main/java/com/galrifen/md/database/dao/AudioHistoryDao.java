/*
 * Room interface for audio play history: single lookup, newest-first paging, replacing inserts,
 * and deletes by entity or audio id.
 */
package com.galrifen.md.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galrifen.md.database.entity.audio.AudioHistoryInfo;

import java.util.List;

@Dao
public interface AudioHistoryDao {

    @Query("SELECT * FROM audio_history_info WHERE audioId = :videoId")
    AudioHistoryInfo getHistoryByAudioId(String videoId);

    /**
     * Newest play_time first; for example, limit 20 with offset 20 gives page two.
     */
    @Query("SELECT * FROM audio_history_info ORDER BY play_time DESC LIMIT :limit OFFSET :offset")
    List<AudioHistoryInfo> getHistoryPage(int limit, int offset);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertHistories(AudioHistoryInfo... historyInfos);

    @Delete
    void deleteHistories(AudioHistoryInfo... historyInfos);

    @Query("Delete FROM audio_history_info WHERE audioId IN (:audioIds)")
    int deleteHistoryByAudioIds(String... audioIds);
}
