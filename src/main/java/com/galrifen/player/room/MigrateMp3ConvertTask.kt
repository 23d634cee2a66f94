/*
 * Rewrites each stored mp3 conversion record so its videoId matches the id that the video data
 * manager now returns for the same file path. For each old record it looks up the local video by
 * the stored id, queries again by that video's path, and inserts the record again with the new id.
 * Records with no match are skipped, and one record's exception is logged without stopping the
 * loop. The flag is cleared at the end either way, so the migration runs only once.
 */
package com.galrifen.player.room

import com.didiglobal.booster.instrument.c
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.music.data.entity.Mp3ConvertInfo
import com.galrifen.player.room.entity.VideoInfo
import com.galrifen.player.room.manager.DatabaseManager

object MigrateMp3ConvertTask {

    suspend fun run() {
        val mp3DB = DatabaseManager.getInstance()
        val oldDatas = mp3DB.mp3ConvertInfoDao?.getAllSuspend()
        // With no records there is nothing to migrate, so the flag is cleared and later launches
        // do not observe the refresh again.
        if (oldDatas.isNullOrEmpty()) {
            AudioPreferences.putBoolean2("is_need_migrate_data", false)
            return
        }

        var info: VideoInfo?
        oldDatas.iterator().apply {
            while (hasNext()) {
                val next: Mp3ConvertInfo = next()
                try {
                    info = DatabaseManager.getInstance().localVideoDao
                        .findByVideoId(next.videoId.toLong())
                    if (info != null) {
                        val mp3ConvertVideoId =
                            VideoDataManager.queryVideoInfoByPath(info!!.path)
                        if (mp3ConvertVideoId != null) {
                            next.videoId = mp3ConvertVideoId.id
                            DatabaseManager.getInstance().mp3ConvertInfoDao?.insert(next)
                        }
                    }
                } catch (e: Exception) {
                    c.logError(
                        "DBUpgrade",
                        "mp3 convert upgrad error",
                        e
                    )
                }
            }
        }

        AudioPreferences.putBoolean2("is_need_migrate_data", false)
    }
}
