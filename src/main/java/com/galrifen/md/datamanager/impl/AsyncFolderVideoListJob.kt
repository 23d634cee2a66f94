/*
 * Refreshes the video list of one multi-path folder by scanning each of its paths in its own
 * coroutine, then reloading that folder's list and reporting it. The folder's status LiveData is
 * set to REFRESHING before any scan and to DONE only after every scan has finished. The job then
 * removes its folder from VideoDataManager.folderJobMap and publishes an event with the time
 * elapsed since startTime and the size of the reloaded list.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.IgnorePathRegistry
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoFolderInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class AsyncFolderVideoListJob(
    private val scope: CoroutineScope,
    private val folder: MultiVideoFolder,
    private val startTime: Long,
) {
    suspend fun run() {
        val folderPaths = folder.folderPaths

        val statusLiveData = VideoDataManager.getFolderVideoStatus(folder)
        statusLiveData.postValue(RefreshStatus.REFRESHING)

        // True when the folder's paths lack at least one registered video ignore path; a null or
        // empty registry gives containsAll(empty) = true, so the flag is false.
        val ignoredDefault =
            !folderPaths.containsAll(IgnorePathRegistry.videoPathsLiveData.value.orEmpty())
        // The result is discarded here; the same call is made again after the scans to get the
        // final list.
        VideoDataManager.getVideoListLiveDataInternal(folder, ignoredDefault)

        val jobList = mutableListOf<Deferred<List<VideoFolderInfo>>>()
        // Storage roots whose scan results are not saved
        val saveFlagIgnoreList = mutableListOf<String>()
        // Scans of these storage roots pass false as the second scanFolder argument, while every
        // other path passes true.
        saveFlagIgnoreList.add(ExtFileHelper.externalStoragePath())
        saveFlagIgnoreList.addAll(ExtFileHelper.getExternalRoots(AppGlobals.context))
        folder.folderPaths.forEach {
            // Each path gets its own async in the given scope, so the scans run concurrently.
            val job = scope.async {
                VideoDataManager.repository.scanFolder(
                    it,
                    !saveFlagIgnoreList.contains(it),
                    null
                )

            }
            jobList.add(job)
        }

        if (jobList.isNotEmpty()) {
            // Suspends until all scans end; if any scan throws, awaitAll rethrows, and the DONE
            // status, map removal and report below do not run.
            jobList.awaitAll()
        }

        val videoInfoList = VideoDataManager.getVideoListLiveDataInternal(folder, ignoredDefault)
        statusLiveData.postValue(RefreshStatus.DONE)
        // Runs after DONE is posted, so the folder leaves the job map only once its list is
        // reloaded.
        VideoDataManager.folderJobMap.remove(folder)
        PublishHostLocator.getHostBuilder("xmedia_data_action")
            .put("act", "son_folder")
            .put("used_time", (System.currentTimeMillis() - startTime).toString())
            .put("count", videoInfoList.size.toString())
            .put("type", "video")
            .setMode(MediaConfig.getReportPercent())
    }

}
