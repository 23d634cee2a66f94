/*
 * Runs a foreground service that keeps one ongoing notification summarising active downloads and
 * reacts when downloads finish. onCreate builds that notification and registers taskListObserver
 * on the full task list. Each list update counts the tasks in the START or RETRY state, gives each
 * one a DownloadNotification tracker and a TaskObserver, and stops the service once none remain.
 * When a task reaches SUCCESS, or the BtFile listener fires, handleCompletedTask picks a route by
 * file type and hands the file paths to the media scanner or to scanFile, which updates the video
 * record and tells the user where the file was saved. onDestroy removes every observer and
 * listener registered along the way.
 */
package com.galrifen.player.ui.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import androidx.core.app.NotificationCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.FragmentNavigator
import com.veltetor.videoplaymd.R
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.CommonUtils
import com.galrifen.download.DownloadDispatcher
import com.galrifen.dl.hls.HlsTags
import com.galrifen.dl.publish.BtFile
import com.galrifen.dl.publish.BtFileListener
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.media.MediaScope
import com.galrifen.md.datamanager.impl.UpdateVideoPathCoroutine
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.pl.base.utils.formatSize
import com.galrifen.pl.base.utils.formatSizeUnits
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.DownloadCompleteAutoDismissTask
import com.galrifen.player.ui.dialog.DownloadCompletePopupWindow
import com.galrifen.player.ui.fragment.PlayerFragment
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.toMimeType
import java.io.File
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DownloadService : Service() {

    /**
     * Assigned in onCreate before any observer is registered, so no callback reaches it
     * uninitialised.
     */
    lateinit var notificationManager: NotificationManager

    /**
     * Reused for every update of notification 103; later updates change only the content text and
     * rebuild it.
     */
    lateinit var notificationBuilder: NotificationCompat.Builder

    /**
     * Tracks whether startForeground is in effect, so onStartCommand can return to the foreground
     * after the list observer has called stopForeground.
     */
    @JvmField var isForeground = false

    /**
     * Holds one TaskObserver per task key; getOrPut on this map keeps a task from being observed
     * twice, and onDestroy walks it to unregister each observer.
     */
    val taskObservers: HashMap<String, Observer<TaskInfo?>> = HashMap()

    /**
     * Holds the number of START or RETRY tasks at the last list update, and only that update
     * changes it.
     */
    val downloadingCount = AtomicInteger(0)

    /**
     * Counts the tasks seen reaching SUCCESS by this service instance; it only grows and starts at
     * zero each time the service is created.
     */
    val completedCount = AtomicInteger(0)

    /**
     * Watches one task's LiveData and acts only on its move to SUCCESS; other states are just
     * logged.
     */
    inner class TaskObserver : Observer<TaskInfo?> {
        override fun onChanged(taskInfo: TaskInfo?) {
            taskInfo?.let { t ->
                com.didiglobal.booster.instrument.c.logInfo(
                        "DownloadService",
                        "t.state = " + t.state + "  " + formatSizeUnits(t.progress) + "/" + formatSize(t.contentLength)
                )
                if (t.state == "SUCCESS") {

                    // Handler() binds to the calling thread's looper, which for LiveData callbacks
                    // is the main thread, so handleCompletedTask runs there 2,000 ms later.
                    Handler().postDelayed({
                        val context = CommonEnv.getContext()
                        handleCompletedTask(context, t)
                    }, 2_000)

                    // Detaching here makes the success branch run once per registration; the map
                    // entry stays, so later list updates attach no new observer for this key.
                    taskObservers[t.taskKey]?.run {
                        DownloadManager.instance.getTaskLiveData(t.taskKey).removeObserver(this)
                    }

                    // When this check passes, the stored counter is raised, for example from 7 to
                    // 8. The daily "privacy_count" statistic is incremented, the new value is
                    // passed to post under the same key, and the task is deleted with false and an
                    // empty callback.
                    if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isPrivateTask(t)) {
                        val count = AudioPreferences.getInt2(
                                "download_privacy_file_count", 0
                        ) + 1
                        AudioPreferences.putInt2("download_privacy_file_count", count)
                        LocalStatisticsHelper.incrementDaily("privacy_count")
                        com.google.android.material.internal.c.get("download_privacy_file_count").post(count)
                        DownloadManager.instance.deleteTask(t.taskKey, false) { }
                    }

                    // incrementAndGet fills the second slot: with 2 downloading and 4 completed
                    // before, the text is formatted with 2 and 5.
                    notificationBuilder.setContentText(
                            String.format(
                                    resources.getString(R.string.tip_task_downloading),
                                    downloadingCount.get(), completedCount.incrementAndGet()
                            )
                    )
                    // Uses the same id as startForeground, so this replaces the foreground
                    // notification's content instead of adding another notification.
                    notificationManager.notify(103, notificationBuilder.build())
                }
            }
        }
    }

    /**
     * Receives the full task list on every change and is the only place that adds per-task
     * observers or ends the service.
     */
    val taskListObserver = object : Observer<List<TaskInfo>> {
        override fun onChanged(t: List<TaskInfo>) {
            // Tasks in any other state, SUCCESS included, are left out of the count and get no new
            // tracker or observer.
            val downloadingTasks: List<TaskInfo> =
                    t.filter { it.state in arrayOf("START", "RETRY") }
            if (downloadingTasks.isNotEmpty()) {
                downloadingTasks.forEach { task ->
                    TaskTrackerRegistry.instance.trackers
                            .getOrPut(task.taskKey) { DownloadNotification(this@DownloadService, task) }
                    // observeForever is used because a service has no lifecycle owner; these
                    // registrations last until the observer detaches itself or onDestroy removes
                    // it.
                    taskObservers.getOrPut(task.taskKey) {
                        TaskObserver().also {
                            DownloadManager.instance.getTaskLiveData(task.taskKey).observeForever(it)
                        }
                    }
                }

                // The notification is rebuilt only when the count changes: tasks in START, RETRY
                // and SUCCESS give 2, and a stored 3 becomes 2.
                if (downloadingTasks.size != this@DownloadService.downloadingCount.get()) {
                    this@DownloadService.downloadingCount.set(downloadingTasks.size)
                    notificationBuilder.setContentText(
                            String.format(
                                    resources.getString(R.string.tip_task_downloading),
                                    downloadingCount.get(), completedCount.get()
                            )
                    )
                    notificationManager.notify(103, notificationBuilder.build())
                }
            } else {
                // An empty filtered list, including an empty task list, removes the notification
                // and stops this service, whose onDestroy then unregisters everything.
                stopForeground(true)
                isForeground = false
                stopService(Intent(this@DownloadService, DownloadService::class.java))
            }
        }
    }

    /**
     * Picks a route from the value obtained for the task's MIME type. A value of 1001, a name
     * ending in ".m3u8", or a MIME type containing any HLS playlist type (compared
     * case-insensitively) sends the single path to scanFile. A value of 1002 goes only to the
     * system media scanner, and 1000 first collects the BtFile paths; any other value does nothing
     * beyond logging.
     */
    fun handleCompletedTask(context: Context, taskInfo: TaskInfo) {
        com.didiglobal.booster.instrument.c.logInfo(
                "DownloadService",
                "download list " + DownloadManager.getTasksLiveData().value.toString()
        )
        val type = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(
                com.didiglobal.booster.instrument.sharedpreferences.io.b.getMimeType(taskInfo)
        )
        if (type == 1001
                || taskInfo.fileName.endsWith(".m3u8")
                || HlsTags.playlistMimeTypes.any { taskInfo.mimeType.lowercase(Locale.getDefault()).contains(it.lowercase(Locale.getDefault())) }
        ) {
            val filePath = File(taskInfo.fileDir, taskInfo.fileName).path
            scanFile(arrayOf(filePath), taskInfo)
        } else
            when (type) {
                1002 -> {
                    val filePath = File(taskInfo.fileDir, taskInfo.fileName).path
                    val paths = arrayOf(filePath)
                    // On this route the completion listener receives the result, and scanFile,
                    // with its popup or toast, is not reached.
                    MediaScannerConnection.scanFile(
                            context,
                            paths,
                            null,
                            MediaScanCompletedListener(context)
                    )
                }
                1000 -> {
                    // A BtFile list that is already loaded is used at once; otherwise a one-shot
                    // observer removes itself on the first value, then collects and scans the same
                    // way.
                    DownloadDispatcher.liveAllBtFiles(taskInfo.taskKey).value?.let { btFiles ->
                        val paths = collectPaths(btFiles, taskInfo).toTypedArray()
                        scanFile(paths, taskInfo)
                    } ?: DownloadDispatcher.liveAllBtFiles(taskInfo.taskKey)
                            .observeForever(object : Observer<List<BtFile>> {
                                override fun onChanged(it: List<BtFile>) {
                                    DownloadDispatcher.liveAllBtFiles(taskInfo.taskKey)
                                            .removeObserver(this)
                                    val paths = collectPaths(it, taskInfo).toTypedArray()
                                    scanFile(paths, taskInfo)
                                }
                            })
                }
            }
    }

    /**
     * Keeps each BtFile that passes both helper checks, the second requiring the value for its
     * file name's MIME type to be 1002, 1001 or 1004, and maps it through getFileName. The list
     * must be non-null; an empty list gives an empty result.
     */
    fun collectPaths(list: List<BtFile>?, taskInfo: TaskInfo): MutableList<String> {
        val ret = mutableListOf<String>()
        list!!.forEach {
            if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isDownloaded(it)) {
                if (com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(it.fileName.toMimeType()) in arrayOf(1002, 1001, 1004)) {
                    ret.add(
                            com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileName(
                                    CommonUtils.getTaskFilePathFromInfo(it, taskInfo)
                            )
                    )
                }
            }
        }
        return ret
    }

    /**
     * Branches on the task's MIME-derived value, not on the paths: 1001 updates the stored video
     * and may show the popup, 1000 shows a save-path toast, and any other value does nothing.
     */
    fun scanFile(paths: Array<String>, taskInfo: TaskInfo) {
        val type = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFileType(
                com.didiglobal.booster.instrument.sharedpreferences.io.b.getMimeType(taskInfo)
        )
        if (type == 1001) {
            val decodedFilePath = taskInfo.url.decodedPath()
            // Only the first path is used; an empty array returns before any background work
            // starts.
            val filePath = paths.firstOrNull() ?: return
            GlobalScope.launch(Dispatchers.IO) {
                // When a record exists for the path taken from the task URL, join waits for its
                // path update to finish before the ext map changes, which keeps the two writes in
                // order.
                VideoDataManager.queryAndDetailVideoInfoByPath(decodedFilePath)?.let {
                    MediaScope.getScope().launch(
                            block = UpdateVideoPathCoroutine(it.id, filePath)
                    ).join()
                    // Sets "key_ext_video_type" to "0", persists the map, then stores it back on
                    // the object.
                    it.getExtMapInfo()["key_ext_video_type"] = 0.toString()
                    VideoDataManager.updateVideoExt(it.id, it.getExtMapInfo())
                    it.putExtMapInfo(it.getExtMapInfo())
                }
                // Runs whether or not an existing record was found.
                CommonUtils.queryVideoInfoDefault(
                        VideoDataManager, filePath, true
                )
                withContext(Dispatchers.Main) {
                    // Feedback goes to whichever activity is in front when this block runs; with
                    // none, nothing is shown.
                    val activity = ActivityStack.getInstance().currentActivity
                    activity?.let {
                        val popupWindow = DownloadCompletePopupWindow(taskInfo, it)
                        ActivityStack.getInstance().currentActivity?.let { activity ->
                            if (activity is FragmentActivity && !activity.isFinishing && !activity.isDestroyed) {
                                if (activity is MainActivity) {
                                    val currentDestination = activity.navController?.currentDestination
                                    // While the navigation destination's class name matches
                                    // PlayerFragment, the user gets the save-path toast and the
                                    // popup is never shown.
                                    if (currentDestination is FragmentNavigator.Destination && currentDestination.className == PlayerFragment::class.java.name) {
                                        // The player is in front: show a toast instead of the popup
                                        val file = File(popupWindow.taskInfo.fileDir, popupWindow.taskInfo.fileName)
                                        val message = activity.getString(R.string.save_path)
                                        ToastUtils.showToast(String.format(message, file))
                                        return@withContext
                                    }
                                }
                                // Anchors the popup to the first child of the content view; if
                                // that child is missing, nothing is shown and no event is logged.
                                val view = activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)
                                view?.let {
                                    EventTracker.instance.logEvent("download_succ_bar", "act", "imp")
                                    popupWindow.animationStyle = R.style.download_popup_anim
                                    // The auto-dismiss task runs in the activity's lifecycleScope,
                                    // so it is cancelled if the activity is destroyed first.
                                    activity.lifecycleScope.launch { DownloadCompleteAutoDismissTask(popupWindow).run() }
                                    try {
                                        // Placed at the bottom centre, raised by
                                        // download_popup_bottom_margin; any exception from showing
                                        // it is caught and dropped.
                                        popupWindow.showAtLocation(
                                                it,
                                                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                                                0,
                                                it.context.resources.getDimensionPixelOffset(R.dimen.download_popup_bottom_margin)
                                        )
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else if (type == 1000) {
            // The toast shows the task's folder joined with its file name, formatted into the
            // save_path string.
            val context = CommonEnv.getContext()
            val file = File(taskInfo.fileDir, taskInfo.fileName)
            val message = context.getString(R.string.save_path)
            val formattedMessage = String.format(message, file)
            ToastUtils.showToast(formattedMessage)
        }
    }

    /**
     * Binding is refused, so the service is used only through start and stop calls.
     */
    override fun onBind(intent: Intent): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        com.didiglobal.booster.instrument.c.logDebug("DownloadService", "onCreate")
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from Android O; this one is created with sound, lights
        // and vibration off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                    "channel_id_download_service", "DownloadService", NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            channel.vibrationPattern =
                    longArrayOf(0L)
            channel.enableLights(false)
            channel.enableVibration(false)
            notificationManager.createNotificationChannel(channel)
        }
        val intent = Intent(this, DownloadNotificationReceiver::class.java).apply {
            action = "notify_count_click"
        }
        // A tap sends a "notify_count_click" broadcast to DownloadNotificationReceiver; with
        // FLAG_UPDATE_CURRENT, request code 0 maps to one reused PendingIntent.
        val pi = PendingIntent.getBroadcast(
                this.applicationContext,
                0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        )
        // Marked ongoing and not auto-cancelled, so the user cannot dismiss it while the service
        // holds it.
        notificationBuilder = NotificationCompat.Builder(this, "channel_id_download_service")
                .setSmallIcon(R.drawable.ic_download_notification)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                .setContentTitle(getString(R.string.download_notification_title))
                .setShowWhen(true)
                .setOngoing(true)
                .setAutoCancel(false)
                .setVibrate(longArrayOf(0L))
                .setContentIntent(pi)

        if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNotificationGroupSupported()) {
            notificationBuilder.setGroup("download_group")
        }

        startForeground(103, notificationBuilder.build())
        isForeground = true
        // Registered only after the notification exists, because the first list delivery may
        // already call notify or stop the service.
        DownloadManager.getAllTasksLiveData().observeForever(taskListObserver)
        DownloadDispatcher.addBtFileListener(taskListener)
    }

    val taskListener = object : BtFileListener {
        // When the key still resolves to a task, the work is posted to the main looper because
        // handleCompletedTask may call observeForever, which LiveData allows only on the main
        // thread.
        override fun onBtFile(taskKey: String, btFile: BtFile) {
            DownloadManager.instance.getTask(taskKey)?.let { task ->
                Handler(Looper.getMainLooper()).post { handleCompletedTask(CommonEnv.getContext(), task) }
            }
        }
    }

    /**
     * Undoes every registration made by onCreate and the list observer, so no LiveData keeps a
     * reference to this instance.
     */
    override fun onDestroy() {
        super.onDestroy()
        com.didiglobal.booster.instrument.c.logDebug("DownloadService", "onDestroy")
        stopForeground(true)
        isForeground = false
        DownloadManager.getAllTasksLiveData().removeObserver(taskListObserver)
        DownloadDispatcher.removeBtFileListener(taskListener)
        taskObservers.forEach {
            DownloadManager.instance.getTaskLiveData(it.key).removeObserver(it.value)
        }
        running = false
    }

    /**
     * Returns to the foreground if an empty list update had dropped it; START_NOT_STICKY keeps the
     * system from recreating the service after a kill.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        com.didiglobal.booster.instrument.c.logDebug("DownloadService", "onStartCommand")
        if (!isForeground) {
            startForeground(103, notificationBuilder.build())
            isForeground = true
        }
        return Service.START_NOT_STICKY
    }

    /**
     * Removing the app's task from recents stops the service, which then runs onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        com.didiglobal.booster.instrument.c.logDebug("DownloadService", "onTaskRemoved")
        stopSelf()
        super.onTaskRemoved(rootIntent)
    }

    companion object {
        @JvmField
        var running = false
    }
}
