/*
 * Room DAO for the SearchHistoryInfo table, with suspend-style methods taking a Continuation that
 * read the newest 15 entries, insert or replace one entry, and delete by key or delete every row.
 */
package com.galrifen.player.search.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.galrifen.player.room.entity.SearchHistoryInfo;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.Unit;

@Dao
public interface SearchHistoryDao {
    /**
     * Higher ids come first, so the list is newest-first as far as ids grow with each insert.
     */
    @Query("SELECT * FROM SearchHistoryInfo ORDER BY id DESC LIMIT 15")
    Object getAll(Continuation<? super List<SearchHistoryInfo>> continuation);

    /**
     * Conflict strategy 1 matches the INSERT OR REPLACE statement used by the implementation.
     */
    @Insert(onConflict = 1)
    Object insert(SearchHistoryInfo searchHistoryInfo, Continuation<? super Long> continuation);

    @Query("DELETE FROM SearchHistoryInfo WHERE searchKey = :searchKey")
    Object deleteBySearchKey(String searchKey, Continuation<? super Integer> continuation);

    @Query("DELETE FROM SearchHistoryInfo")
    Object deleteAll(Continuation<? super Unit> continuation);
}
