/*
 * Shows one custom-layout notification per download task and keeps it updated, using the hash of
 * taskKey as the notification id. The constructor creates the channel, posts the notification and
 * subscribes with observeForever to the task's LiveData. Each new TaskInfo goes through
 * refreshViews, which picks the progress or completed RemoteViews, fills in text and progress,
 * starts a cover load and then calls notifyChange. notifyChange limits posts to one every 2
 * seconds by scheduling a coroutine. An update that is null, PAUSE or PENDING, or a call to
 * cancel(), removes the notification, drops the observer, clears the cover request and removes the
 * task from TaskTrackerRegistry.
 */
package com.galrifen.player.ui.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.pl.base.utils.formatSize
import com.galrifen.player.AppConstants
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.io.File

class DownloadNotification(private val context: Context, private var taskInfo: TaskInfo) {

    /**
     * cancel() must pass this same instance to removeObserver, otherwise the forever-observer
     * stays registered.
     */
    private var taskObserver: Observer<TaskInfo?>
    private lateinit var notificationManager: NotificationManager
    private var notification: Notification
    private lateinit var builder: NotificationCompat.Builder
    /**
     * Set after the first post in init, so the next notifyChange posts at once and skips the
     * 2-second check.
     */
    private var firstNotify = false

    /**
     * Starts at 0, so the first throttled check always sees more than 2000 ms have passed.
     */
    private var lastNotifyTime: Long = 0L
    /**
     * Counts posts made through the throttled path. refreshViews rebuilds the RemoteViews while
     * this count is a multiple of 10 (0, 10, 20 …). RemoteViews keeps every set call as an action,
     * so rebuilding them stops that list from growing without limit.
     */
    private var updateCount: Int = 0
    /**
     * Holds the single delayed post that is waiting; it is cancelled before being replaced, so at
     * most one is pending.
     */
    private var notifyJob: Job? = null

    // cover
    private var coverBitmap: Bitmap? = null
    /**
     * Kept so Glide.clear can cancel or release the current cover request.
     */
    private var coverTarget: Target<Bitmap>? = null
    private var coverRequested = false
    private var coverLoaded = false

    // views
    private lateinit var completedViews: RemoteViews
    /**
     * contentViews always points at one of these two layouts, the one currently shown.
     */
    private lateinit var progressViews: RemoteViews
    private lateinit var contentViews: RemoteViews

    init {
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "channel_id_download",
                "Download",
                NotificationManager.IMPORTANCE_LOW
            )
            channel.setSound(null, null)
            channel.enableLights(false)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }

        // The PendingIntent request code is the hash of taskKey, so each task gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of one with the same code.
        val intent = Intent(context, DownloadNotificationReceiver::class.java)
        intent.action = "notify_task_click"
        intent.putExtra("task_key", taskInfo.taskKey)
        val clickIntent =
            PendingIntent.getBroadcast(
                context.applicationContext,
                taskInfo.taskKey.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )

        completedViews = RemoteViews(context.packageName, R.layout.h3)
        progressViews = RemoteViews(context.packageName, R.layout.h4)
        contentViews = progressViews

        builder = NotificationCompat.Builder(context, "channel_id_download")
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setSmallIcon(R.drawable.um)
            .setShowWhen(false)
            .setAutoCancel(false)
            .setContentIntent(clickIntent)
            .setContent(contentViews)
            .setVibrate(longArrayOf(0))
        if (b.isNotificationGroupSupported()) {
            builder.setGroup("download_group")
        }
        // Worked case: refreshViews runs with updateCount 0, so the views are rebuilt.
        // notifyChange then finds firstNotify false and lastNotifyTime 0, so it posts and raises
        // updateCount to 1.
        notification = builder.build()
        refreshViews()
        taskObserver = Observer<TaskInfo?> {
            // A paused or pending task removes the notification instead of showing a paused state.
            // Because the observer is removed, later updates are not received.
            if (it == null || arrayOf("PAUSE", "PENDING").contains(it.state)) {
                notifyJob?.cancel()
                cancel()
                return@Observer
            }
            taskInfo = it
            refreshViews()
        }
        notificationManager.notify(taskInfo.taskKey.hashCode(), notification)
        // LiveData may deliver its current value at once. That callback hits the 2-second window
        // and becomes a delayed post, because firstNotify is only set afterwards.
        DownloadManager.instance.getTaskLiveData(taskInfo.taskKey).observeForever(taskObserver)
        firstNotify = true
    }

    /**
     * This uses the same hash id as notify, so it removes exactly this task's notification.
     */
    fun cancel() {
        TaskTrackerRegistry.instance.trackers.remove(taskInfo.taskKey)
        Glide.with(context)
            .clear(coverTarget)
        notificationManager.cancel(taskInfo.taskKey.hashCode())
        DownloadManager.instance.getTaskLiveData(taskInfo.taskKey).removeObserver(taskObserver)
    }

    /**
     * Worked case: the last post was at 1000 ms and a call comes at 2500 ms. The duration is 1500,
     * so a main-thread coroutine waits 500 ms and calls again. The call that runs builds from the
     * builder as it is then, so it shows the newest content.
     */
    fun notifyChange() {
        if (firstNotify) {
            notification = builder.build()
            notificationManager.notify(taskInfo.taskKey.hashCode(), notification)
            firstNotify = false
        } else {
            val duration = System.currentTimeMillis() - lastNotifyTime
            if (duration > 2000) {
                updateCount++
                lastNotifyTime = System.currentTimeMillis()
                notification = builder.build()
                // Errors from notify are ignored; the count and timestamp have already moved
                // forward.
                try {
                    notificationManager.notify(taskInfo.taskKey.hashCode(), notification)
                } catch (e: Exception) {
                }
            } else {
                // Updates come at most every 2 seconds; postpone this one until then.
                notifyJob?.cancel()
                notifyJob = MainScope().launch {
                    delay(2000 - duration)
                    notifyChange()
                }
            }
        }
    }

    /**
     * A call with isCompleted true drops the earlier request and loads the finished file, unless a
     * cover has already loaded. Type codes 1002 and 1000 set fixed drawables and leave
     * coverRequested false, so those branches run again on each refresh.
     */
    fun loadCover(isCompleted: Boolean) {
        if (isCompleted) {
            if (coverLoaded) return
            Glide.with(context)
                .clear(coverTarget)
            coverRequested = false
        }
        if (coverRequested) return
        val size = b.dpToPx(AppGlobals.context, 40f)
        val fileType = b.getFileType(b.getMimeType(taskInfo))
        val startupFlag = AppConstants.StartupFlag.value
        val path =
            if (fileType == 1001) {
                if (isCompleted) {
                    "${taskInfo.fileDir}${File.separator}${taskInfo.fileName}"
                } else {
                    // An unfinished task of type 1001 uses the "cover" entry from extInfoMap; if
                    // that entry is missing, the path is empty and the fallback drawable is used.
                    taskInfo.extInfoMap?.get("cover") ?: ""
                }
            } else if (fileType == 1002) {
                completedViews.setImageViewResource(R.id.p5, R.drawable.xq)
                progressViews.setImageViewResource(R.id.p5, R.drawable.xq)
                return
            } else if (fileType == 1000) {
                completedViews.setImageViewResource(R.id.p5, R.drawable.xr)
                progressViews.setImageViewResource(R.id.p5, R.drawable.xr)
                return
            } else {
                ""
            }
        if (path.isEmpty()) {
            completedViews.setImageViewResource(R.id.p5, R.drawable.xs)
            progressViews.setImageViewResource(R.id.p5, R.drawable.xs)
            return
        }
        coverRequested = true
        coverTarget = Glide.with(context)
            .asBitmap()
            .load(path)
            .into(object : SimpleTarget<Bitmap>(size, size) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha. A 120 px square
                    // cover takes 28,800 bytes, which matters because the bitmap is sent with the
                    // notification.
                    val bitmap = resource.copy(Bitmap.Config.RGB_565, false)
                    completedViews.setImageViewBitmap(R.id.p5, bitmap)
                    progressViews.setImageViewBitmap(R.id.p5, bitmap)
                    contentViews.setImageViewBitmap(R.id.p5, bitmap)
                    // Saved so that RemoteViews rebuilt in refreshViews get the cover again.
                    coverBitmap = bitmap
                    coverLoaded = true
                    notifyChange()
                }
            })
    }

    private fun refreshViews() {
        // ERROR and SUCCESS use the completed layout; every other state uses the progress layout.
        contentViews = if (arrayOf("ERROR", "SUCCESS").contains(taskInfo.state)) {
            if (updateCount % 10 == 0) {
                completedViews = RemoteViews(context.packageName, R.layout.h3)
                coverBitmap?.also {
                    completedViews.setImageViewBitmap(R.id.p5, it)
                }
            }
            completedViews
        } else {
            if (updateCount % 10 == 0) {
                progressViews = RemoteViews(context.packageName, R.layout.h4)
                coverBitmap?.also {
                    progressViews.setImageViewBitmap(R.id.p5, it)
                }
            }
            progressViews
        }
        builder.setContent(contentViews)
        // This is called on every refresh, but coverRequested means only the first real image
        // request goes to Glide.
        loadCover(false)

        if (arrayOf("ERROR", "SUCCESS").contains(taskInfo.state)) {
            val statusText = if (taskInfo.state == "ERROR") {
                contentViews.setTextColor(R.id.a7v, 0xFFDE3030.toInt())
                context.getString(R.string.hf)
            } else {
                contentViews.setTextColor(R.id.a7v, Color.BLACK)
                context.getString(R.string.hd)
            }
            contentViews.setTextViewText(R.id.a7v, statusText)
            contentViews.setTextViewText(R.id.a7w, taskInfo.fileName)
            // A finished notification can be swiped away and closes itself when tapped.
            builder.setOngoing(false)
            builder.setAutoCancel(true)
            if (taskInfo.state == "SUCCESS") {
                loadCover(true)
            }
        } else {
            val maxProgress = 100
            // Percent of bytes done, e.g. 512 of 2048 gives 25.0. Zero length gives NaN or
            // infinity; an unknown length (-1) gives 0.
            val progress =
                if (taskInfo.contentLength == -1L) 0f
                else taskInfo.progress.toFloat() / taskInfo.contentLength * maxProgress.toFloat()
            // Mapping a negative zero to 0 keeps the text from showing "-0.00".
            val formatProgress = if (progress == (-0f)) 0f else progress

            // Kotlin turns NaN into 0 and infinity into Int.MAX_VALUE here, so the bar gets either
            // empty or a clamped value.
            contentViews.setProgressBar(R.id.yx, maxProgress, progress.toInt(), false)

            contentViews.setTextColor(R.id.a7v, Color.BLACK)
            contentViews.setTextViewText(
                R.id.a7v, if (TextUtils.isEmpty(taskInfo.fileName)) {
                    // When there is no file name yet, the URL is shown instead.
                    taskInfo.url.url
                } else {
                    taskInfo.fileName
                }
            )

            // An unknown length (-1) is shown as 0 bytes in the size text.
            val contentLength = if (taskInfo.contentLength == -1L) 0L else taskInfo.contentLength
            val subtitle = "${formatSize(taskInfo.progress)}/${formatSize(contentLength)}"
            // RETRY shows a string resource after the percent, START shows the speed, and other
            // states get an empty subtitle.
            val subtitleText = when (taskInfo.state) {
                "RETRY" -> {
                    "$subtitle   ${"%.2f".format(formatProgress)}%   ${context.getString(R.string.w_)}"
                }
                "START" -> {
                    "$subtitle   ${"%.2f".format(formatProgress)}%   ${taskInfo.speed}"
                }
                else -> ""
            }
            contentViews.setTextViewText(R.id.a7w, subtitleText)
            builder.setAutoCancel(false)
        }
        notifyChange()
    }
}
