/*
 * Gathers statistics on the video library and reports them as events through PublishHostLocator
 * builders, each completed by setMode with the configured report percent. The statistics cover
 * duration buckets, counts of videos not played for more than 3, 7, 15 and 30 days, and the
 * numbers of folders and playlists. All videos are read from the DAO first, and a read failure
 * stops everything before any event is built.
 */
package com.galrifen.md.datamanager.impl

import android.annotation.SuppressLint
import com.didiglobal.booster.instrument.c
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.database.CollectionPlaylistCache
import com.galrifen.md.database.VideoRepository
import com.galrifen.feature.base.publish.PublishHostLocator
import java.text.SimpleDateFormat
import java.util.Date

@SuppressLint("SimpleDateFormat")
suspend fun VideoDataManager.statisticsCoroutine() {
    var count1 = 0
    var count2 = 0
    var count3 = 0
    var count4 = 0
    var count5 = 0
    var count6 = 0
    var count7 = 0
    var count8 = 0
    var noTimeCount = 0


    var overDays3 = 0
    var overDays7 = 0
    var overDays15 = 0
    var overDays30 = 0

    // If reading the video table throws, the error is logged and the function returns without
    // building any event.
    val videoList = try {
        VideoRepository.videoDao.getAll()
    } catch (e: Exception) {
        c.logError("xmedia", "videoRepo statistics error, $e")
        return
    }

    val folderList = repository.queryFolderList(false)
    val playlist = CollectionPlaylistCache.playlistDao.getPlaylistsByFileType(0)
    // This stored timestamp stands in for the play time of videos that have no history, and it is
    // 0 when the key is absent.
    val oldUserPlayTime = MediaConfig.getPreferences().getLong("key_x_media_install_data", 0)


    videoList.forEach {

        // The buckets use inclusive upper bounds in milliseconds. For example, 45,000 ms is above
        // 30,000 but at most 60,000, so it counts in count3. Durations of zero or less count as
        // noTimeCount.
        if (it.durationTime <= 0) {
            noTimeCount++
        } else if (it.durationTime <= 10 * 1000) {
            count1++
        } else if (it.durationTime <= 30 * 1000) {
            count2++
        } else if (it.durationTime <= 60 * 1000) {
            count3++
        } else if (it.durationTime <= 10 * 60 * 1000) {
            count4++
        } else if (it.durationTime <= 30 * 60 * 1000) {
            count5++
        } else if (it.durationTime <= 60 * 60 * 1000) {
            count6++
        } else if (it.durationTime <= 120 * 60 * 1000) {
            count7++
        } else {
            count8++
        }


        // With the default of 0, a video that has never been played looks idle for longer than
        // every threshold.
        val lastPlayTime = it.historyInfo?.playTime ?: oldUserPlayTime
        val currentTime = System.currentTimeMillis() - lastPlayTime
        // The thresholds are cumulative: a video idle for 10 days increments overDays3 and
        // overDays7 but not overDays15.
        if (currentTime > 1000L * 60 * 60 * 24  * 3) {
            overDays3++
        }

        if (currentTime > 1000L * 60 * 60 * 24  * 7) {
            overDays7++
        }

        if (currentTime > 1000L * 60 * 60 * 24 * 15) {
            overDays15++
        }

        if (currentTime > 1000L * 60 * 60 * 24  * 30) {
            overDays30++
        }
    }

    // 各个时长区间视频个数统计
    PublishHostLocator.createBuilder("xmedia_statistics")
        .put("count", "${videoList.size}")
        .put("c1", "$count1")
        .put("c2", "$count2")
        .put("c3", "$count3")
        .put("c4", "$count4")
        .put("ext0", "$count5")
        .put("ext1", "$count6")
        .put("ext2", "$count7")
        .put("suffix", "${count8}")
        .put("unsave_num", "${noTimeCount}")
        .put("type", "video")
        .setMode(MediaConfig.getReportPercent())
    // This scan event carries the total number of videos and today's date, formatted with the
    // device's default time zone.
    val builder = PublishHostLocator.createBuilder("scan_video_files")
        .put("num", "${videoList.size}")
        .put("time", SimpleDateFormat("yyyy-MM-dd").format(Date()))

    // Each idle count is added only when the stored timestamp is itself older than that threshold.
    // For example, a stored time 5 days ago adds only thr_num.
    val deltaTime = System.currentTimeMillis() - oldUserPlayTime
    if (deltaTime > 1000L * 60 * 60 * 24  * 3) {
        builder.put("thr_num", "${overDays3}")
    }

    if (deltaTime > 1000L * 60 * 60 * 24  * 7) {
        builder.put("sev_num", "${overDays7}")
    }

    if (deltaTime > 1000L * 60 * 60 * 24 * 15) {
        builder.put("fif_num", "${overDays15}")
    }

    if (deltaTime > 1000L * 60 * 60 * 24  * 30) {
        builder.put("thi_num", "${overDays30}")
    }

    builder.setMode(MediaConfig.getReportPercent())

    // 个数统计
    PublishHostLocator.createBuilder("xmedia_statistics")
        .put("count", "${folderList.size}")
        .put("type", "video_folder")
        .setMode(MediaConfig.getReportPercent())
    // Folder and playlist counts are sent as separate xmedia_statistics events, told apart by
    // their type field.
    PublishHostLocator.createBuilder("xmedia_statistics")
        .put("count", "${playlist.size}")
        .put("type", "video_playlist")
        .setMode(MediaConfig.getReportPercent())
}
