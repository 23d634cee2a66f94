/*
 * Rebuilds the home folder list: it posts the stored list, scans storage volumes and SAF-granted
 * trees into the database, and rebuilds the no-media flags. It then commits folders, stores the
 * sync time, applies default ignore paths, reports, and posts the fresh list with status DONE. One
 * nomediaPaths set, shared by all volume scanners, is saved to config and drives the no-media
 * updates.
 */
package com.galrifen.md.datamanager.impl

import com.didiglobal.booster.instrument.c
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.feature.xscoped.fas.FileCompatAPI
import com.galrifen.feature.xscoped.fas.SAFPermissionSaver
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.repository.NomediaFolderScanner
import com.galrifen.md.utils.StoragePaths
import kotlinx.coroutines.CoroutineScope
import java.util.Locale

internal class RefreshHomeFolder(
    private val scope: CoroutineScope,
    private val startTime: Long,
) {
    suspend fun run() {
        VideoDataManager.refreshStatusLiveData.postValue(RefreshStatus.REFRESHING)
        // Posts the stored folder list only when nothing is shown yet, so observers get data
        // before the long scan.
        if (VideoDataManager.folderInfoLiveData.value.isNullOrEmpty()) {
            val videoFolders = VideoDataManager.repository.queryFolderList(false)
            VideoDataManager.folderInfoLiveData.postValue(videoFolders)
        }

        // Shadows the constructor value: the "xmedia_data_to_db" report measures from here, while
        // the "home_folder" report uses this.startTime.
        val startTime = System.currentTimeMillis()
        c.logInfo("xmedia", "loadAllFolderToDb...")
        VideoDataManager.repository.migrateIfNeeded()

        val videoFolderInfos = mutableListOf<VideoFolderInfo>()
        val nomediaPaths = mutableSetOf<String>()

        // A set, so a volume path equal to the external storage path is scanned only once.
        val scanPaths = mutableSetOf<String>()
        scanPaths.add(ExtFileHelper.externalStoragePath())
        if (AppGlobals.context != null) {
            scanPaths.addAll(StoragePaths.getStorageVolumePaths(AppGlobals.context, 4))
        }
        // Every volume scan gets a NomediaFolderScanner holding the same nomediaPaths set.
        scanPaths.forEach { path ->
            videoFolderInfos += VideoDataManager.repository.scanFolder(
                path,
                true,
                NomediaFolderScanner(VideoDataManager.repository, mutableListOf(), nomediaPaths),
            )
        }
        c.logDebug("x_scoped", "XScopedStorageManager sAFPermissionQuery")
        val repository = VideoDataManager.repository
        SAFPermissionSaver.getAllDocumentFiles().forEach {
            val excludePaths = repository.excludedPaths
            c.logDebug("x_scoped", "XScopedStorageManager fileApi")
            // A SAF tree is skipped when its resolved path is in the repository's excluded paths,
            // read again for each entry.
            if (!excludePaths.contains(FileCompatAPI.resolvePath(it.value.uri.toString()))) {
                videoFolderInfos += repository.scanFolder(
                    it.value.uri.toString(),
                    true, null
                )
            }
        }

        // Total videos found; a folder with a null list counts as 0.
        val count = videoFolderInfos.sumOf { it.videoInfoList?.size ?: 0 }

        //刷新noMediaPaths缓存
        val videoFolders = VideoRepository.videoProxy.getVideoFolderInfosFiltered(
            listOf(0, 1),
            emptyList(),
            listOf(0, 1),
            emptyList()
        )
        // Saved before the flag updates; QueryFolderHiddenAndNoMedia reads this same key.
        MediaConfig.saveStringList("key_no_media_path", nomediaPaths.toList())
        // Resets all folders to 0, then sets 1 only on folders whose lowercased path contains a
        // no-media path, e.g. "/storage/x/hide" matches "/Storage/X/Hide/clips".
        VideoRepository.videoProxy.updateNoMedia(0)
        videoFolders.mapNotNull { folder -> folder.path }.filter {
            val itLower = it.lowercase(Locale.ENGLISH)
            nomediaPaths.find { noMediaPath ->

                itLower.contains(noMediaPath.lowercase(Locale.ENGLISH))
            } != null
        }.apply {
            // The matched paths go to the update in groups made by splitListCopy with size 20.
            CommonUtils.splitListCopy(this, 20).forEach { paths ->
                VideoRepository.videoProxy.updateNoMediaByParentFolders(
                    1,
                    paths
                )
            }
        }

        VideoDataManager.repository.commitFolders()
        MediaConfig.getEditor().putLong(
            MediaConfig.getFileSyncKey(MediaType.VIDEO),
            System.currentTimeMillis()
        ).apply()
        // Uses the folder list queried before the no-media update and commit.
        IgnorePathRegistry.applyDefaultIgnorePaths(
            IgnorePathRegistry.defaultVideoIgnorePaths,
            IgnorePathRegistry.videoFolderConfig,
            videoFolders.mapNotNull { it.path },
        )

        PublishHostLocator.getHostBuilder("xmedia_data_to_db")
            .put("act", "folder")
            .put("used_time", (System.currentTimeMillis() - startTime).toString())
            .put("count", count.toString())
            .put("type", "video")
            .setMode(MediaConfig.getReportPercent())

        // Queried again after the commit so the posted list has the scan results.
        val list = VideoDataManager.repository.queryFolderList(false)
        VideoDataManager.folderInfoLiveData.postValue(list)
        VideoDataManager.refreshStatusLiveData.postValue(RefreshStatus.DONE)
        // Cleared only at the end, after DONE is posted.
        VideoDataManager.folderListJob = null

        PublishHostLocator.getHostBuilder("xmedia_data_action")
            .put("act", "home_folder")
            .put("used_time", (System.currentTimeMillis() - this.startTime).toString())
            .put("count", list.size.toString())
            .put("type", "video")
            .setMode(MediaConfig.getReportPercent())


    }

}
