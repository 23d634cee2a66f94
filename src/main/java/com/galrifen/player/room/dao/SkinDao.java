/*
 * Room data access for Skin rows; the Continuation parameters are the compiled form of Kotlin
 * suspend functions, so every method except findSkinByRealName must be called from a coroutine.
 */
package com.galrifen.player.room.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.galrifen.player.common.skin.Skin;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@Dao
public interface SkinDao {
    @Delete
    Object delete(Skin skin, Continuation<? super Unit> continuation);

    @Query("SELECT * FROM Skin ORDER BY id ASC")
    Object getAll(Continuation<? super List<Skin>> continuation);

    @Query("SELECT * FROM Skin WHERE realName = :arg0")
    Object getSkinByRealName(String realName, Continuation<? super Skin> continuation);

    @Query("SELECT * FROM Skin WHERE vip = 1")
    Object getVipSkins(Continuation<? super List<Skin>> continuation);

    /**
     * Resumes with the row id of the inserted skin; insertAll uses the same conflict setting.
     */
    @Insert(onConflict = 1)
    Object insert(Skin skin, Continuation<? super Long> continuation);

    @Insert(onConflict = 1)
    Object insertAll(List<Skin> skins, Continuation<? super Unit> continuation);

    /**
     * Blocking counterpart of getSkinByRealName; Room rejects it on the main thread unless
     * main-thread queries are allowed, and it returns null when no row matches.
     */
    @Query("SELECT * FROM Skin WHERE realName = :arg0")
    Skin findSkinByRealName(String realName);
}
