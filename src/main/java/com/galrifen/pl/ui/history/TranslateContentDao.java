/*
 * Declares Room access to translate_content_model rows: a replace-on-conflict insert, lookup and
 * delete by id, deletion of the oldest rows by timestamp, and a row count. Each method completes
 * through a coroutine Continuation.
 */
package com.galrifen.pl.ui.history;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.galrifen.pl.ui.model.TranslateContentModel;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface TranslateContentDao {
    /**
     * onConflict 1 is Room's replace strategy, so inserting an existing id overwrites that row.
     */
    @Insert(onConflict = 1)
    Object insert(TranslateContentModel translateContentModel, Continuation<? super Long> continuation);

    @Query("SELECT * FROM translate_content_model WHERE id = :id")
    Object getById(String id, Continuation<? super TranslateContentModel> continuation);

    @Query("DELETE FROM translate_content_model WHERE id = :id")
    Object deleteById(String id, Continuation<? super Unit> continuation);

    // 数据清理操作
    @Query("DELETE FROM translate_content_model WHERE timestamp IN (SELECT timestamp FROM translate_content_model ORDER BY timestamp ASC LIMIT :deleteCount)")
    Object deleteOldest(String deleteCount, Continuation<? super Unit> continuation);

    @Query("SELECT COUNT(*) FROM translate_content_model")
    Object countAll(Continuation<? super Integer> continuation);

}
