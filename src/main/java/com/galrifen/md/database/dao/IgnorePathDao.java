/*
 * Declares Room access to the ignore_path table, whose rows hold a path, a path type and an add
 * date.
 */
package com.galrifen.md.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.galrifen.md.database.entity.IgnorePath;

import java.util.List;

/**
 * The ignore_path insert, delete and lookup by path type; IgnorePathDaoImpl implements them.
 */
@Dao
public interface IgnorePathDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertIgnorePaths(List<IgnorePath> paths);

    /**
     * LOWER is applied only to the stored column, so an argument matches only if it is already
     * lowercase: a stored "/Sdcard/a.mp4" matches "/sdcard/a.mp4" but not "/Sdcard/a.mp4".
     */
    @Query("DELETE FROM ignore_path WHERE LOWER(path) IN (:paths)")
    void deleteIgnorePaths(List<String> paths);

    @Query("SELECT * FROM ignore_path where path_type = :pathType ORDER BY add_date DESC")
    List<IgnorePath> findByPathType(int pathType);
}
