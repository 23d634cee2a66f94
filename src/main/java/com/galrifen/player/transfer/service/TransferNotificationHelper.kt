/*
 * Builds the transfer status notification and, when asked, posts it. Each call makes sure a silent
 * channel exists on API 26 and later, and sends a tap to TransferNotificationReceiver as a
 * broadcast. It picks the notification id and auto-cancel from the text: text equal to string a75
 * goes under id 23334 and can be dismissed, and any other text goes under 23333 and stays.
 * TransferService calls it with notify false and passes the result to startForeground under 23333.
 */
package com.galrifen.player.transfer.service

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
import com.galrifen.player.utils.EventTracker

class TransferNotificationHelper {

    companion object {
        @JvmStatic
        val instance = TransferNotificationHelper()
    }

    fun buildNotification(
        context: Context,
        text: String,
        notify: Boolean
    ): Notification? {
        // 23333 is the id TransferService gives to startForeground and cancels in onDestroy, so
        // each ongoing status post replaces the previous one.
        var notificationId = 23333
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; the channel id here must match the one given to the
        // builder below, or the notification has no channel on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel(
                    "transfer_notification_id",
                    "transfer_group",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            // Sound, lights and vibration are off so repeated status updates stay quiet;
            // setVibrate below is also given a single zero.
            notificationChannel.setSound(null,null)
            notificationChannel.enableLights(false)
            notificationChannel.enableVibration(false)

            manager.createNotificationChannel(
                notificationChannel
            )
        }

        val mIntent = Intent(context, TransferNotificationReceiver::class.java)
        mIntent.action = "notify_transfer_click"
        // The action must match the one TransferNotificationReceiver checks; the fixed request
        // code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        val pendingIntent = PendingIntent.getBroadcast(
            context.applicationContext,
            1,
            mIntent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder =
            NotificationCompat.Builder(context, "transfer_notification_id")
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.drawable.um)
                .setShowWhen(false)
                .setContentTitle(context.getString(R.string.ap))
                .setContentText(text)
                .setVibrate(longArrayOf(0))
                .setContentIntent(pendingIntent)
        if (b.isNotificationGroupSupported()) {
            builder.setGroup("transfer_group")
        }
        // Worked case: text equal to a75 is posted under 23334, beside the ongoing 23333
        // notification rather than replacing it, and a tap dismisses it.
        if (text == context.getString(R.string.a75)) {
            EventTracker.getInstance().logEvent("transfer_notification","act", "disconnect-imp")
            builder.setAutoCancel(true)
            notificationId = 23334
        } else {
            EventTracker.getInstance()
                .logEvent("transfer_notification","act", "imp")
            builder.setAutoCancel(false)
        }

        val notification = builder.build()

        // Only a direct post can fail here, and either exception returns null, so with notify true
        // a null result means nothing was shown.
        if (notify) {
            try {
                manager.notify(
                    notificationId,
                    notification
                )
            } catch (e: SecurityException) {
                c.logError(this::class.java.simpleName, "transfer notify error ${e.message}", e)
                return null
            } catch (e: IllegalStateException) {
                c.logError("TransferNotification", e.message)
                return null
            }
        }

        return notification
    }
}
