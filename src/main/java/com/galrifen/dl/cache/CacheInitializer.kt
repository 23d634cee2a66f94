/*
 * Rebuilds the in-memory cache at startup from two sources: span files in the configured cache
 * directory, then download-span rows stored in the Room database. Each usable span goes to
 * SpanInitializer, which files it under its task key in CacheManager.keyToCacheTask. Unusable
 * files are deleted from disk, and unusable rows are deleted from the database.
 * CacheManager.config and CacheManager.database must be set before initialize runs. The method
 * ends by opening CacheManager.initialized, the gate that getTask and removeTask block on.
 */
package com.galrifen.dl.cache

import androidx.room.RoomSQLiteQuery
import androidx.room.util.CursorUtil
import androidx.room.util.DBUtil
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.db.DbCacheDlSpan
import java.io.File

/**
 *
 * initialize the cache
 *
 * 1. read the cache dir's files
 *
 * 2. create the TaskSpanCache and span
 */
object CacheInitializer {

    fun initialize() {
        //cache dir => CacheSpan => TaskSpanCache
        if (CacheManager.config == null) {
            // Fails fast when config is missing, since the cache directory and the task limits
            // come from it.
            throw IllegalStateException("Please config CacheManager first!!!")
        }
        val config = CacheManager.config!!
        // listFiles returns null when cacheDir is not a directory or cannot be read; in that case
        // the database rows are not loaded either, and only the gate is opened.
        val files = config.cacheDir.listFiles()
        if (files != null) {
            files.forEach { file ->
                val span = CacheSpan.fromFile(file)
                // fromFile yields null for files that are empty, are not regular files or are not
                // named <key>.<position>.<timestamp>.dat, so those files are removed.
                if (span != null) {
                    SpanInitializer(span)
                } else {
                    // let's delete it
                    CommonUtils.deleteCompat(file, CommonEnv.getContext())
                }
            }
            //load the spans from the database after walking through the disk
            val database = CacheManager.database!!
            // Reads the rows through a raw Room query and cursor, so the column names used here
            // must match the DbCacheDlSpan table.
            val query = RoomSQLiteQuery.acquire("SELECT * FROM DbCacheDlSpan", 0)
            database.assertNotSuspendingTransaction()
            val cursor = DBUtil.query(database, query, false, null)
            val list = try {
                val taskKeyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "task_key")
                val filePathIndex = CursorUtil.getColumnIndexOrThrow(cursor, "file_path")
                val positionInFileIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pos_in_file")
                val positionInTaskIndex = CursorUtil.getColumnIndexOrThrow(cursor, "pos_in_task")
                val spanLengthIndex = CursorUtil.getColumnIndexOrThrow(cursor, "span_length")
                val timeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "time")
                val spans = ArrayList<DbCacheDlSpan>(cursor.count)
                while (cursor.moveToNext()) {
                    spans.add(
                        DbCacheDlSpan(
                            cursor.getString(taskKeyIndex),
                            cursor.getString(filePathIndex),
                            cursor.getLong(positionInFileIndex),
                            cursor.getLong(positionInTaskIndex),
                            cursor.getLong(spanLengthIndex),
                            cursor.getLong(timeIndex)
                        )
                    )
                }
                spans
            } finally {
                // Closing the cursor and releasing the pooled query still run if a column lookup
                // throws.
                cursor.close()
                query.release()
            }
            list.forEach {
                var span: CacheSpan? = null
                val file = File(it.filePath)
                // check if exists
                val isValidFile = if (it.filePath.isEmpty() || !file.exists()) {
                    // invalid span
                    false
                } else {
                    // A row is kept only if its file region still fits on disk: with pos_in_file
                    // 1000, span_length 500 and a 1200-byte file, 1500 > 1200 marks it invalid.
                    if (it.positionInFile + it.spanLength > file.length()) {
                        false
                    } else {
                        true
                    }
                }
                if (isValidFile) {
                    // Valid rows become SPAN_TYPE_DOWNLOAD spans with isCache true, and each keeps
                    // its source row as dbSpan.
                    span = CacheSpan(
                        it.taskKey,
                        CacheSpan.SPAN_TYPE_DOWNLOAD,
                        file,
                        it.positionInFile,
                        it.positionInTask,
                        it.spanLength,
                        it.time,
                        true
                    ).apply {
                        this.dbSpan = it
                    }
                }
                if (span != null) {
                    SpanInitializer(span)
                } else {
                    // something is wrong, delete it
                    CacheManager.database!!.cacheDlSpanDao().deleteSpan(it)
                }
            }
        }
        CacheManager.initialized.open()
    }

}
