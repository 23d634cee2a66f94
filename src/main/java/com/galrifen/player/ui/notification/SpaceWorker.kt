/*
 * Runs as background work that may post a notification warning that storage is running out. doWork
 * calls showSpaceNotificationIfNeed, which stops early if the remote-config flag is off, if the
 * notification has been shown three or more times without a click, or if too little time has
 * passed since the last one. It then checks external storage through showSpaceForStorage and, only
 * if that posts nothing, checks the first storage volume path returned. showSpaceForStorage saves
 * a show counter and a timestamp in AudioPreferences, and the gating steps read them on later
 * runs.
 */
package com.galrifen.player.ui.notification

import android.content.Context
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.extfile.ExtFileHelper
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.countAudioSpace
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.utils.StoragePaths
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.FileUtils
import com.galrifen.player.ui.viewmodel.Storage
import com.galrifen.player.utils.EventTracker
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.didiglobal.booster.instrument.c
import java.io.File

class SpaceWorker(context: Context, workerParams: WorkerParameters) :
    BaseMediaWorker(context, workerParams) {

    companion object {
    }


    /**
     * Returns success whether or not a notification was posted, so the work never reports failure
     * or retry.
     */
    override suspend fun doWork(): Result {
        c.logDebug("SpaceWorker", "doWork")
        showSpaceNotificationIfNeed()
        return Result.success()
    }

    /**
     * Returns true only when a notification was posted, and the caller uses that to skip the
     * second storage check. Both the used-space rate and the total media size must exceed their
     * bounds.
     */
    suspend fun showSpaceForStorage(storage: Storage, boundRate: Int): Boolean {
        val usedRate = (storage.usedSpace / storage.totalSpace) * 100
        c.logInfo("SpaceWorker", "usedRate:$usedRate boundRate:$boundRate")
        if (usedRate > boundRate) {
            // Media is only counted once the rate check passes, which keeps the scan off runs
            // where the disk is not full enough.
            val videoSize = CommonUtils.getVideoListDefault(
                VideoDataManager,
                storage.rootPath
            )
            val audioSize =
                AudioDataManager.countAudioSpace(null, storage.rootPath)
            val size = audioSize + videoSize

            // Divides by 1,000,000, so a combined size of 750,000,000 gives 750, which is above
            // the default bound of 500.
            val sizeMb = size / 1000_000L
            Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
            val boundSize = RemoteConfig.getFunctionConfig("app_ui", "media_manager")
                .getInt("media_space", 500)
            c.logInfo("SpaceWorker", "mediaSpaceSize:$sizeMb boundSize:$boundSize")
            if (sizeMb > boundSize) {
                c.logDebug("SpaceWorker", "showSpaceRunningOut")
                mContext.apply {
                    EventTracker.getInstance()
                        .logEventPairs("push_option", "act", "imp", "type", "storage")
                    // show space running out notification
                    val title =
                        mContext.getString(R.string.a_h)
                    val content =
                        mContext.getString(R.string.a_f)
                    buildMediaNotification(
                        mContext, title,
                        content
                    )
                    // Each post raises this counter by one. Once it reaches 3 and
                    // has_clicked_space is still false, showSpaceNotificationIfNeed cancels the
                    // work.
                    AudioPreferences.putInt2(
                        "space_not_click",
                        AudioPreferences.getInt2("space_not_click", 0) + 1
                    )
                    // This timestamp is what the interval check in showSpaceNotificationIfNeed
                    // compares against on later runs.
                    AudioPreferences.putLong2("last_show_space_time", System.currentTimeMillis())
                    return true
                }
            }
        }
        return false
    }

    suspend fun showSpaceNotificationIfNeed() {
        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        val enable = RemoteConfig.getFunctionConfig("app_ui", "media_manager")
            .getBoolean("space_enable", true)
        c.logInfo("SpaceWorker", "enable:$enable")
        if (!enable) {
            return
        }

        val notClickCount = AudioPreferences.getInt2("space_not_click", 0);
        val hasCLicked = AudioPreferences.getBoolean2("has_clicked_space", false)
        c.logInfo("SpaceWorker", "notClickCount:$notClickCount")
        if (notClickCount >= 3 && !hasCLicked) {
            // Cancels the unique work named "SpaceWorker", so later scheduled runs stop as well as
            // this one.
            WorkManager.getInstance(mContext).cancelUniqueWork("SpaceWorker")
            return
        }

        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        val space_interval =
            RemoteConfig.getFunctionConfig("app_ui", "media_manager").getDouble("space_interval", 3.0)
        // space_interval is given in days
        val interval = (space_interval * 3600 * 24 * 1000).toLong()
        val lastShowTime = AudioPreferences.getLong2("last_show_space_time")
        val currentTime = System.currentTimeMillis()
        c.logInfo(
            "SpaceWorker",
            "currentTime:${currentTime} lastShowTime:${lastShowTime} interval:${interval}"
        )
        // Returns without posting if the last notification is more recent than the interval.
        if (currentTime - lastShowTime < interval) {
            return
        }

        Preconditions.checkState(RemoteConfig.initialized, "please call init method first")
        // This is a percentage bound passed to showSpaceForStorage as boundRate. The default is
        // 90.
        val space_bound = RemoteConfig.getFunctionConfig("app_ui", "media_manager")
            .getInt("used_space", 90)

        val file = File(ExtFileHelper.externalStoragePath())
        val totalSizeGb = FileUtils.getTotalStorageGb(file)
        val usedSizeGb =
            totalSizeGb - FileUtils.getFreeStorageGb(file)
        val externalStorage = Storage(
            totalSizeGb,
            usedSizeGb, true, file.absolutePath
        )
        // External storage is checked first, and the other volumes are only looked at if it posts
        // nothing.
        val showInner = showSpaceForStorage(externalStorage, space_bound)
        if (!showInner) {
            val storageVolumePaths =
                StoragePaths.getStorageVolumePaths(
                    AppGlobals.getContext(),
                    4
                )
            val storages = mutableListOf<Storage>()
            for (rootPath in storageVolumePaths) {
                val rootFile = File(rootPath)
                val total = FileUtils.getTotalStorageGb(rootFile)
                val used = total - FileUtils.getFreeStorageGb(rootFile)
                storages.add(Storage(total, used, false, rootPath))
            }
            if (storages.isNotEmpty()) {
                // Only the first volume in the list is checked, and nothing is checked when the
                // list is empty.
                showSpaceForStorage(storages[0], space_bound)
            }
        }
    }
}
