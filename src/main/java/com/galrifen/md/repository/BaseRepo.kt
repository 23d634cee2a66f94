/*
 * Shared base for a repository of one media type, where getFileType picks the video or audio
 * settings used throughout. rename asks ScopedStorageManager to rename the file on storage. When
 * that returns a non-empty new path, rename calls notifyRenamed so the subclass can update its
 * rows. cleanDuplicates hands only paths stored more than once to deletePathEntries.
 * migrateIfNeeded runs performMigration at most once per media type, records this in a preferences
 * flag and holds a lock shared by every subclass while it does so.
 */
package com.galrifen.md.repository

import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.didiglobal.booster.instrument.c
import com.galrifen.feature.xscoped.publish.PublishType
import com.galrifen.feature.xscoped.publish.ScopedStorageManager
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.OperationResult
import com.galrifen.md.database.CollectionPlaylistCache
import com.galrifen.md.database.entity.FileInfo
import com.galrifen.md.database.entity.PathCountEntry
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.migrate.MigrateLifecycle

abstract class BaseRepo<T : FileInfo, M : MigrateLifecycle> {
    /**
     * While this is null, migrateIfNeeded does nothing and leaves the flag unset, so a later call
     * made with a migrator set still migrates.
     */
    var migrator: M? = null

    /**
     * Reads go through cachedPlaylistDao, while savePlaylist below writes through playlistDao.
     */
    open fun getPlaylistCrossRef(playlistId: String, videoId: String): PlaylistCrossRef? {
        return CollectionPlaylistCache.cachedPlaylistDao.getCrossRef(playlistId, videoId)
    }

    fun cleanDuplicates() {
        val pathCounts = getPathCounts()
        // Only paths with a count above 1 are passed on; when there are none, deletePathEntries is
        // not called at all.
        val duplicates = pathCounts.filter { it.count > 1 }
        if (duplicates.isNotEmpty()) {
            deletePathEntries(duplicates)
        }
    }

    open fun savePlaylist(videoPlaylist: Playlist) {
        CollectionPlaylistCache.playlistDao.updatePlaylist(videoPlaylist)
    }

    /**
     * A null or empty path gives ERROR without touching storage, and a null or empty result from
     * ScopedStorageManager.rename gives ERROR and leaves the rows unchanged.
     */
    open suspend fun rename(activity: FragmentActivity, file: FileInfo, newName: String): OperationResult {
        return when (val path = file.path) {
            null -> OperationResult.ERROR
            else -> {
                c.logInfo("xmedia", "rename path = $path  newName = $newName")
                if (TextUtils.isEmpty(path)) {
                    OperationResult.ERROR
                } else {
                    // Any type other than VIDEO is renamed as AUDIO.
                    val publishType = if (getFileType() == MediaType.VIDEO) {
                        PublishType.VIDEO
                    } else {
                        PublishType.AUDIO
                    }
                    val rename = ScopedStorageManager.rename(
                        activity,
                        publishType,
                        path,
                        newName
                    )
                    if (rename.isNullOrEmpty()) {
                        OperationResult.ERROR
                    } else {
                        // Receives the old path, the path returned by the storage rename and the
                        // requested name, in that order.
                        notifyRenamed(path, rename, newName)
                        OperationResult.SUCCESS
                    }
                }
            }
        }
    }

    fun migrateIfNeeded() {
        // lock lives in the companion object, so every subclass shares it and their
        // migrateIfNeeded calls run one at a time.
        synchronized(lock) {
            val fileType = getFileType()
            // VIDEO and every other type read separate flags that default to false; audio, for
            // example, reads key_is_migrate_audio.
            val isMigrate = MediaConfig.getPreferences().getBoolean(
                if (fileType == MediaType.VIDEO) {
                    "key_is_migrate"
                } else {
                    "key_is_migrate_audio"
                },
                false
            )
            if (!isMigrate) {
                val migrator = this.migrator
                if (migrator != null) {
                    // The order is finish, then performMigration, then the flag, then start.
                    migrator.finish()
                    performMigration(migrator)
                    val fileType2 = getFileType()
                    val edit = MediaConfig.getPreferences().edit()
                    val editor = edit.putBoolean(
                        if (fileType2 == MediaType.VIDEO) {
                            "key_is_migrate"
                        } else {
                            "key_is_migrate_audio"
                        },
                        true
                    )
                    // The flag is written once performMigration returns; the video override
                    // catches its own exceptions, so an exception there still leaves the flag set.
                    editor.apply()
                    migrator.start()
                }
            }
        }
    }

    /**
     * Receives only entries with a count above 1, coming from cleanDuplicates.
     */
    abstract fun deletePathEntries(entries: List<PathCountEntry>)

    abstract fun filterPaths(paths: List<String>): List<String>

    abstract fun getFileType(): MediaType

    abstract fun getPathCounts(): List<PathCountEntry>

    abstract fun notifyRenamed(oldPath: String, newPath: String, newName: String)

    abstract fun performMigration(migrator: M)

    companion object {
        val lock: Any = Any()
    }
}
