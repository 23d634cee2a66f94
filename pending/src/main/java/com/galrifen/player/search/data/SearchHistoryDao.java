package com.galrifen.player.search.data;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.galrifen.player.room.entity.SearchHistoryInfo;

import java.util.List;

import kotlin.coroutines.d;
import kotlin.l;

@Dao
public interface SearchHistoryDao {
    /**
     * Returns at most 15 rows, highest id first. New rows get growing ids, so these are the latest
     * searches.
     */
    @Query("SELECT * FROM SearchHistoryInfo ORDER BY id DESC LIMIT 15")
    Object getAll(d<? super List<SearchHistoryInfo>> continuation);

    /**
     * A conflict replaces the existing row instead of failing, so re-saving a key never throws.
     */
    @Insert(onConflict = 1)
    Object insert(SearchHistoryInfo searchHistoryInfo, d<? super Long> continuation);

    @Query("DELETE FROM SearchHistoryInfo WHERE searchKey = :searchKey")
    Object deleteBySearchKey(String searchKey, d<? super Integer> continuation);

    @Query("DELETE FROM SearchHistoryInfo")
    Object deleteAll(d<? super l> continuation);
}
