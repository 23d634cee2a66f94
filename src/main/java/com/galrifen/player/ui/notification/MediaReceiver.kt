/*
 * Handles taps on storage and not-watched reminder notifications. Each recognised action logs a
 * push_option click event and opens MainActivity on a deep link to the media manager page. It then
 * resets a not-clicked counter to zero and sets a has-clicked flag in AudioPreferences.
 * NotWatchWorker reads not_watch_not_click and has_clicked_not_watch to decide whether to keep
 * reminding, so these writes feed its stop rule.
 */
package com.galrifen.player.ui.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.utils.EventTracker

class MediaReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "notify_space_click" -> {
                openMediaManager(context)
                EventTracker.getInstance().logEventPairs("push_option", "act", "click", "type", "storage")
                // The counter is written only when it is non-zero, which skips a redundant write;
                // the stored value ends as zero either way.
                val count = AudioPreferences.getInt2("space_not_click", 0)
                if (count != 0) {
                    AudioPreferences.putInt2("space_not_click", 0)
                }
                AudioPreferences.putBoolean2("has_clicked_space", true)
            }
            "notify_not_watch_click1" -> {
                // Both not-watched variants share one counter and one flag; only the logged type,
                // watch_video_1 or watch_video_2, tells them apart.
                EventTracker.getInstance().logEventPairs("push_option", "act", "click", "type", "watch_video_1")
                openMediaManager(context)
                val count = AudioPreferences.getInt2("not_watch_not_click", 0)
                if (count != 0) {
                    AudioPreferences.putInt2("not_watch_not_click", 0)
                }
                AudioPreferences.putBoolean2("has_clicked_not_watch", true)
            }
            "notify_not_watch_click2" -> {
                EventTracker.getInstance().logEventPairs("push_option", "act", "click", "type", "watch_video_2")
                openMediaManager(context)
                val count = AudioPreferences.getInt2("not_watch_not_click", 0)
                if (count != 0) {
                    AudioPreferences.putInt2("not_watch_not_click", 0)
                }
                AudioPreferences.putBoolean2("has_clicked_not_watch", true)
            }
        }
    }

    /**
     * 打开媒体管理页面
     */
    fun openMediaManager(context: Context) {
        // Same link shape as the downloads page, but the url parameter is the entry name of
        // R.id.action_media_manager.
        val downloadID = context.resources.getResourceEntryName(R.id.action_media_manager)
        val url = "playit://playerv2/page?url=$downloadID&extras={'from':'Notification_bar'}&referrer='Notification_bar'"
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.data = Uri.parse(url)
        context.startActivity(intent)
    }
}
