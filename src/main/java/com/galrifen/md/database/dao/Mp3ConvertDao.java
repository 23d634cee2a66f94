/*
 * Declares Room access to mp3_convert_info, which links a video id to an audio id with an add
 * date, and a join that returns the audio_info rows linked to one video.
 */
package com.galrifen.md.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galrifen.md.database.entity.audio.AudioInfo;
import com.galrifen.md.database.entity.audio.Mp3ConvertInfo;

import java.util.List;

@Dao
public interface Mp3ConvertDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Mp3ConvertInfo convertInfo);

    @Query("SELECT * FROM mp3_convert_info ORDER BY addDate DESC")
    List<Mp3ConvertInfo> findAll();

    @Query(" SELECT * FROM audio_info INNER JOIN mp3_convert_info ON audio_info.id=mp3_convert_info.audioId WHERE mp3_convert_info.videoId=:videoId ")
    List<AudioInfo> findAudioByVideoId(String videoId);
}
