/*
 * Room data-access interface for the translate_language_model table, covering insert-or-replace,
 * lookup by languageCode, and listing every row with the newest timestamp first. Each method takes
 * a Kotlin Continuation and returns Object, so from Kotlin it is a suspend function.
 */
package com.galrifen.pl.ui.history;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galrifen.pl.ui.model.LanguageModel;

import java.util.List;

import kotlin.coroutines.Continuation;

@Dao
public interface LanguageModelDao {

    /**
     * On a languageCode that already exists, REPLACE overwrites the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Object insertLanguageModel(LanguageModel model, Continuation<? super Long> continuation);

    @Query("SELECT * FROM translate_language_model WHERE languageCode = :languageCode")
    Object getLanguageModel(String languageCode, Continuation<? super LanguageModel> continuation);

    @Query("SELECT * FROM translate_language_model ORDER BY timestamp DESC")
    Object getAllLanguageModels(Continuation<? super List<LanguageModel>> continuation);

}
