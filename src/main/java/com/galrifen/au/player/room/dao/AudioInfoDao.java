/*
 * Declares Room queries over the AudioInfoBean table. All but findByIdSync are Kotlin suspend
 * functions seen from Java: each takes a Continuation and returns Object, and the real result is
 * delivered through the continuation. Lists come back ordered by audio_order descending, and
 * single lookups match on id or path.
 */
package com.galrifen.au.player.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.galrifen.au.player.entity.AudioInfoBean;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface AudioInfoDao {

    @Query("SELECT * FROM AudioInfoBean ORDER BY audio_order DESC")
    Object getAllAudios(Continuation<? super List<? extends AudioInfoBean>> continuation);

    /**
     * onConflict = 1 is Room's REPLACE strategy, matching the INSERT OR REPLACE that the
     * implementation runs, so a conflicting row is replaced instead of the insert failing.
     */
    @Insert(onConflict = 1)
    Object insertAll(List<? extends AudioInfoBean> list, Continuation<? super List<Long>> continuation);

    @Insert(onConflict = 1)
    Object insertAudio(AudioInfoBean audioInfoBean, Continuation<? super Long> continuation);

    @Query("SELECT * FROM AudioInfoBean WHERE id = :audioId")
    Object findById(String audioId, Continuation<? super AudioInfoBean> continuation);

    @Delete
    Object deleteAudio(AudioInfoBean audioInfoBean, Continuation<? super Integer> continuation);

    @Update
    Object updateAudio(AudioInfoBean audioInfoBean, Continuation<? super Integer> continuation);

    @Query("SELECT * FROM AudioInfoBean WHERE path = :path")
    Object findByPath(String path, Continuation<? super AudioInfoBean> continuation);

    @Query("DELETE FROM AudioInfoBean")
    Object deleteAll(Continuation<? super Unit> continuation);

    /**
     * 同步根据ID查找音频
     */
    @Query("SELECT * FROM AudioInfoBean WHERE id = :audioId")
    AudioInfoBean findByIdSync(String audioId);
}
