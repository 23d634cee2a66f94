/*
 * Decides whether to post a reminder about unwatched videos, and when. doWork runs
 * showNotWatchNotificationIfNeed, which checks a remote-config switch, a three-ignored-reminders
 * stop rule and a minimum gap since the last reminder. It then picks the downloaded-but-unwatched
 * message over the general unwatched one. Before 19:00 the chosen reminder is not shown;
 * delayIfNeed instead enqueues a copy of this worker, tagged from=delay, to run at 19:00. Counters
 * read here are reset by MediaReceiver when a reminder is tapped.
 */
package com.galrifen.player.ui.notification

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.veltetor.videoplaymd.R
import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.CommonUtils
import com.galrifen.download.loadCompleteTaskCoroutine
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.utils.EventTracker
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.Dispatchers

/**
 * 未观看视频的提醒通知
 */
class NotWatchWorker(context: Context, workerParams: WorkerParameters) :
        BaseMediaWorker(context, workerParams) {

    /**
     * Runs action at once when delaySeconds is zero or less; otherwise it enqueues a delayed
     * NotWatchWorker and skips action. A run already tagged from=delay that still sees a positive
     * delay returns without action or a new request, so it cannot reschedule itself again. REPLACE
     * keeps at most one pending run under DelayNotWatchWorker.
     */
    private fun delayIfNeed(delaySeconds: Long, action: () -> Unit) {
        c.logInfo(TAG, "delayIfNeed:$delaySeconds")
        if (delaySeconds > 0) {
            val from = inputData.getString("from")
            c.logInfo(TAG, "delayIfNeed from:$from")
            if (from == "delay") {
                return
            }
            WorkManager.getInstance(mContext)
                    .enqueueUniqueWork(
                            "DelayNotWatchWorker",
                            ExistingWorkPolicy.REPLACE,
                            OneTimeWorkRequest.Builder(NotWatchWorker::class.java)
                                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                                    .setInputData(
                                            Data.Builder().put("from", "delay")
                                                    .build()
                                    )
                                    .build()
                    )
            return
        }
        action()
    }

    /**
     * Always reports success, whether the reminder was shown, deferred or skipped.
     */
    override suspend fun doWork(): Result {
        c.logDebug(TAG, "doWork")
        showNotWatchNotificationIfNeed()
        return Result.success()
    }


    suspend fun showNotWatchNotificationIfNeed() {
        Preconditions.checkNotNull(RemoteConfig.initData, "please call init method first")
        val enable = RemoteConfig.getSection("app_ui", "media_manager")
                .getBoolean("not_watch_enable", true)
        c.logInfo(TAG, "enable:$enable")
        if (!enable) {
            return
        }
        val notClickCount = AudioPreferences.getInt2("not_watch_not_click", 0)
        val hasClicked = AudioPreferences.getBoolean2("has_clicked_not_watch", false)
        c.logInfo(TAG, "notClickCount:$notClickCount")
        // Three or more ignored reminders with no tap ever recorded cancel the unique work named
        // NotWatchWorker, and nothing is shown.
        if (notClickCount >= 3 && !hasClicked) {
            WorkManager.getInstance(mContext).cancelUniqueWork("NotWatchWorker")
            return
        }
        Preconditions.checkNotNull(RemoteConfig.initData, "please call init method first")
        val recommendVideoBound = RemoteConfig.getSection("app_ui", "media_manager")
                .getDouble("not_watch_interval", 3.0)
        // Days from config become milliseconds: the default 3.0 gives 3.0 × 86,400,000 =
        // 259,200,000 ms between reminders.
        val interval = (recommendVideoBound * 3600 * 24 * 1000).toLong()
        val lastShowTime = AudioPreferences.getLong2("last_show_not_watch_time")
        val currentTime = System.currentTimeMillis()
        c.logInfo(
                TAG,
                "currentTime:$currentTime lastShowTime:$lastShowTime interval:$interval"
        )
        // Too soon since the last reminder, so nothing is shown or scheduled.
        if (currentTime - lastShowTime < interval) {
            return
        }
        val calendar = Calendar.getInstance()
        // 19 点之前延迟到当天 19 点再提醒
        val next7 = if (calendar.get(Calendar.HOUR_OF_DAY) >= 19) {
            0L
        } else {
            val newCalendar = Calendar.getInstance()
            newCalendar.set(Calendar.HOUR_OF_DAY, 19)
            newCalendar.set(Calendar.MINUTE, 0)
            newCalendar.set(Calendar.SECOND, 0)
            // Example: at 15:30:20 the target 19:00:00 lies 3 h 29 min 40 s ahead, so next7 is
            // about 12,580,000 ms and delays about 12,580 s.
            newCalendar.timeInMillis - calendar.timeInMillis
        }
        val delays = (next7 / 1000)
        when {
            // The downloaded check runs first, so each run posts at most one reminder; the general
            // check runs only when it returns false.
            haveDownloadedNotWatchVideo() -> {
                delayIfNeed(delays) {
                    EventTracker.getInstance()
                            .logEventPairs("push_option", "act", "imp", "type", "watch_video_1")
                    val title = mContext.getString(R.string.a_i)
                    val desc = mContext.getString(R.string.a_g)
                    buildMediaNotification(mContext, title, desc)
                    // Runs only when the notification is actually built, not when it is deferred.
                    markNotWatchShown()
                    c.logDebug(TAG, "showDownloadedVideoNotWatch")
                }

            }
            haveNotWatchVideo() -> {
                delayIfNeed(delays) {
                    EventTracker.getInstance()
                            .logEventPairs("push_option", "act", "imp", "type", "watch_video_2")
                    val title = mContext.getString(R.string.a_j)
                    val desc = mContext.getString(R.string.a_g)
                    buildMediaNotification(mContext, title, desc)
                    markNotWatchShown()
                    c.logDebug(TAG, "showNotWatch")
                }

            }
        }
    }

    /**
     * Returns true on the first completed download whose folder maps to a video with no history
     * and whose updateTime is at least downloaded_not_watch_time days old (default 3.0, so
     * 259,200,000 ms). A null task list, or one with no match, gives false.
     */
    suspend fun haveDownloadedNotWatchVideo(): Boolean {
        Preconditions.checkNotNull(RemoteConfig.initData, "please call init method first")
        val notifyIntervalByDay =
                RemoteConfig.getSection("app_ui", "media_manager").getDouble("downloaded_not_watch_time", 3.0)
        val notWatchTime = notifyIntervalByDay * 3600 * 24 * 1000
        DownloadManager.checkConfigured()
        // 加载已完成的下载任务
        val completes = suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
            c.withContext(Dispatchers.IO, { loadCompleteTaskCoroutine() }, continuation)
        } as List<TaskInfo>?
        if (completes != null) {
            // Read once, so every task is compared against the same instant.
            val currentTime = System.currentTimeMillis()
            completes.forEach { task ->
                c.logInfo(
                        TAG,
                        "currentTime:$currentTime task.updateTime :${task.updateTime} notWatchTime:$notWatchTime"
                )
                // A path with no video record gives null info, which counts as unwatched if the
                // task is old enough.
                VideoDataManager.queryVideoInfoByPath(CommonUtils.getTaskDirPath(task)).let { info ->
                    if (info?.historyInfo == null && currentTime - task.updateTime >= notWatchTime) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Considers only videos longer than three minutes or with a zero duration. It returns true
     * when at least not_watch_count of them (default 5) are unwatched and old enough by
     * insertTime.
     */
    suspend fun haveNotWatchVideo(): Boolean {
        Preconditions.checkNotNull(RemoteConfig.initData, "please call init method first")
        val notifyIntervalByDay =
                RemoteConfig.getSection("app_ui", "media_manager").getDouble("not_watch_time", 7.0)
        val notWatchTime = notifyIntervalByDay * 3600 * 24 * 1000
        val allVideos = VideoDataManager.queryAllVideos().filter {
            it.durationTime > 3 * 60 * 1000 || it.durationTime == 0L
        }
        // Counts videos with no history by insertTime age. The default 7.0 days is 604,800,000 ms.
        val not = allVideos.count {
            val curTime = System.currentTimeMillis()
            it.historyInfo == null && curTime - it.insertTime >= notWatchTime
        }
        Preconditions.checkNotNull(RemoteConfig.initData, "please call init method first")
        val notWatchBound =
                RemoteConfig.getSection("app_ui", "media_manager").getInt("not_watch_count", 5)
        c.logInfo(
                TAG,
                "allVideos count:${allVideos.size} not watch count:$not not watch bound:$notWatchBound"
        )
        // Example: with the default bound of 5, four old unwatched videos give false and five give
        // true.
        return not >= notWatchBound
    }

    companion object {
        const val TAG = "NotWatchWorker"
    }
}
