/*
 * Builds and posts a simple titled notification. Tapping it sends a broadcast to MediaReceiver,
 * with the action chosen from the title. It returns the notification, or null if posting throws
 * SecurityException or IllegalStateException. markNotWatchShown keeps a counter and the last
 * display time in AudioPreferences.
 */
package com.galrifen.player.ui.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.AudioPreferences

fun buildMediaNotification(context: Context, title: String, desc: String): Notification? {
    val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val channel = NotificationChannel(
            "media_notification_id",
            "media_group",
            NotificationManager.IMPORTANCE_DEFAULT
        )
        channel.setSound(null, null)
        channel.enableLights(false)
        channel.enableVibration(false)
        notificationManager.createNotificationChannel(channel)
    }

    // The title is matched against three string resources; any other title falls back to the same
    // action and id as a_h. Both "not watch" variants share id 262, so one replaces the other on
    // screen.
    val (action, id) = when (title) {
        context.getString(R.string.a_h) -> "notify_space_click" to 261
        context.getString(R.string.a_i) -> "notify_not_watch_click1" to 262
        context.getString(R.string.a_j) -> "notify_not_watch_click2" to 262
        else -> "notify_space_click" to 261
    }
    val intent = Intent(context, MediaReceiver::class.java)
    intent.action = action
    // The request code is always 1, but PendingIntent identity also compares the Intent action, so
    // each action gets its own PendingIntent.
    val clickIntent =
        PendingIntent.getBroadcast(
            context.applicationContext,
            1,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

    val builder = NotificationCompat.Builder(context, "media_notification_id")
        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
        .setSmallIcon(R.drawable.um)
        .setShowWhen(false)
        .setContentTitle(title)
        .setContentText(desc)
        .setVibrate(longArrayOf(0))
        .setContentIntent(clickIntent)
    if (b.isNotificationGroupSupported()) {
        builder.setGroup("media_group")
    }
    builder.setAutoCancel(true)

    val notification: Notification = builder.build()
    try {
        // SecurityException is swallowed silently and IllegalStateException is logged; both lead
        // to a null return.
        notificationManager.notify(id, notification)
        return notification
    } catch (e: SecurityException) {
    } catch (e: IllegalStateException) {
        c.logError("MediaNotification", e.message)
    }
    return null
}

/**
 * Example: a stored count of 2 becomes 3, and the current time is saved alongside it.
 */
fun markNotWatchShown() {
    val count = AudioPreferences.getInt2("not_watch_not_click", 0)
    AudioPreferences.putInt2("not_watch_not_click", count + 1)
    AudioPreferences.putLong2("last_show_not_watch_time", System.currentTimeMillis())
}
