/*
 * Handles taps on download notifications. A task tap carrying task_key hands that key to
 * DownloadManager.queryTask with a DownloadClickHandler. A count tap opens MainActivity on a deep
 * link to the downloads page. Both then collapse the status bar.
 */
package com.galrifen.player.ui.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.player.ui.activities.MainActivity

/**
 * 下载通知的点击事件
 */
class DownloadNotificationReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val taskKey = intent.getStringExtra("task_key")
        when (intent.action) {
            "notify_task_click" -> {
                // A task tap without task_key does nothing, not even collapsing the status bar.
                taskKey ?: return
                DownloadManager.queryTask(taskKey, DownloadClickHandler(this, taskKey, context))
                StatusBarUtils.collapseStatusBar(context)
            }
            "notify_count_click" -> {
                openDownloadsPage(context)
                StatusBarUtils.collapseStatusBar(context)
            }
        }
    }

    fun openDownloadsPage(context: Context) {
        // The deep link carries the resource entry name of R.id.action_downloads, not its integer
        // id, as its url parameter.
        val downloadID = context.resources.getResourceEntryName(R.id.action_downloads)
        val url = "playit://playerv2/page?url=$downloadID&extras={'from':'Notification_bar'}&referrer='Notification_bar'"
        val intent = Intent(context, MainActivity::class.java)
        // NEW_TASK is required because a receiver's context is not an Activity, and starting an
        // activity from such a context needs its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }
}
