/*
 * Refreshes the home video data from the system media store. It first posts REFRESHING, reads the
 * last scan time and loads the changed media entries. It then classifies them under
 * VideoRepository.mediaLock, inserts the new rows, and applies media id and path updates in
 * transactions. On IOException the earlier sync time is written back and no inserted videos are
 * passed on. Afterwards it rebuilds folders, scans the focus folders concurrently, posts DONE,
 * clears loadVideoJob and reports timing and counts. It must run inside a CoroutineScope because
 * it starts async jobs.
 */
package com.galrifen.md.datamanager.impl

import com.didiglobal.booster.instrument.c
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import java.io.File
import java.io.IOException
import java.util.Locale

suspend fun CoroutineScope.asyncRefreshHomeVideo(
    isIncrement: Boolean,
    reloadJobStartTime: Long,
    type: String
) {
    VideoDataManager.folderStatusLiveData.postValue(RefreshStatus.REFRESHING)
    // Read before the scan so the catch block can write it back, and sent as "status" in both
    // reports.
    val videoScanStatus = MediaConfig.getSyncTime(MediaType.VIDEO)

    val startTime = System.currentTimeMillis()
    c.logInfo("xmedia", "loadMediaVideoToDb...")
    val videoList = try {
        VideoDataManager.repository.migrateIfNeeded()
        //操作1：读取db
        val lastTime = VideoDataManager.repository.lastScanTime()
        //操作2：读取系统媒体库需要扫描的文件
        val list = VideoDataManager.repository.mediaStoreSource.loadMediaData(lastTime, false)

        // A stored time of 0 means no earlier scan, so rows inserted on a first scan are not
        // flagged isNew.
        val isIncrement = lastTime != 0L
        // classification and insert happen under the repository lock
        val model = synchronized(VideoRepository.mediaLock) {
            val classified = VideoRepository.classifyVideoData(list)
            if (classified.insertList.isNotEmpty()) {
                classified.insertList.forEach {
                    it.isNew = isIncrement
                }
                VideoRepository.videoProxy.insert(*classified.insertList.toTypedArray())
            }
            classified
        }
        if (model.updateList.isNotEmpty()) {
            MediaDatabase.databaseInstance.runInTransaction {
                // A null mediaId is stored as an empty string.
                model.updateList.forEach { VideoRepository.videoProxy.updateMediaIdByPath(it.mediaId ?: "", it.path) }
            }
        }
        if (model.documentFileToMediaList.isNotEmpty()) {
            MediaDatabase.databaseInstance.runInTransaction {
                // Rows are matched by lowercased file name and parent folder, with Locale.ENGLISH
                // keeping the lowercasing independent of the device locale; for
                // "/sdcard/Movies/A.mp4" the keys are "a.mp4" and "/sdcard/movies".
                model.documentFileToMediaList.forEach { VideoRepository.videoDao.updatePathAndMediaIdByTitleAndFolder(it.path, it.mediaId ?: "", File(it.path).name.lowercase(Locale.ENGLISH), (File(it.path).parent ?: "").lowercase(Locale.ENGLISH)) }
            }
        }
        PublishHostLocator.getHostBuilder("xmedia_data_to_db")
            .put("act", "media")
            .put("used_time", (System.currentTimeMillis() - startTime).toString())
            .put("count", model.insertList.size.toString())
            .put("type", "video")
            .setMode(MediaConfig.getReportPercent())
        model.insertList
    } catch (e: IOException) {
        c.logError("xmedia", "loadMediaVideoToDb error ", e)
        // lastScanTime() already stored this scan's time: the previous one goes back, so the next
        // scan queries the failed batch again.
        MediaConfig.getEditor().putLong(MediaConfig.getSyncTimeKey(MediaType.VIDEO), videoScanStatus).apply()
        emptyList<VideoInfo>()
    }
    // This reads the isIncrement parameter, not the value derived from lastTime inside the try
    // block; when set, observers get the reloaded list and DONE before the folder rebuild.
    if (isIncrement) {
        //增量更新的时候先通知一下
        val tempVideoList = VideoDataManager.loadVideoList()
        VideoDataManager.reloadAllVideos()
        VideoDataManager.folderStatusLiveData.postValue(RefreshStatus.DONE)
        PublishHostLocator.getHostBuilder("xmedia_data_action")
            .put("act", "home_video_preload_increment")
            .put("used_time", (System.currentTimeMillis() - reloadJobStartTime).toString())
            .put("count", tempVideoList.size.toString())
            .put("type", "video")
            .put("status", videoScanStatus.toString())
            .setMode(MediaConfig.getReportPercent())
    }
    //操作3：刷新文件夹数据
    VideoDataManager.repository.refreshFolders()
    //优先预加载视频数据
    awaitAll(*MediaConfig.getFocusKeys().map {
        // One async job per focus key scans its folder, and awaitAll waits for every job,
        // rethrowing the first failure, before the list is read.
        async {
            VideoDataManager.repository.scanFolder(it, true, null)
        }
    }.toTypedArray())
    val videoList1 = VideoDataManager.loadVideoList()
    // Only folders of newly inserted videos are passed, with a null parentFolder becoming "";
    // after an IOException the set is empty.
    VideoDataManager.updateFolderDirs(videoList.map { it.parentFolder ?: "" }.toSet())
    VideoDataManager.folderStatusLiveData.postValue(RefreshStatus.DONE)
    VideoDataManager.loadVideoJob = null
    //操作6：上报
    PublishHostLocator.getHostBuilder("xmedia_data_action")
        .put("act", type)
        .put(
            "used_time",
            (System.currentTimeMillis() - reloadJobStartTime).toString()
        )
        .put("count", videoList1.size.toString())
        .put("type", "video")
        .put("status", videoScanStatus.toString())
        .setMode(MediaConfig.getReportPercent())
}
