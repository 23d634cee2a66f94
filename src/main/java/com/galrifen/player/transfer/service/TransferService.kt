/*
 * Runs a started, unbound service that holds the transfer notification in the foreground. Callers
 * go through start with a type. Type 1 builds the notification from string a73 and the current
 * profile's username, then calls startForeground under id 23333. Type 2 leaves the foreground
 * state and removes the notification. onDestroy cancels the same id, so stopping the service
 * clears it.
 */
package com.galrifen.player.transfer.service

import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.elvino.file.transfer.manager.ProfileManager

class TransferService : Service() {

    companion object {
        @JvmStatic
        fun start(context: Context, type: Int) {
            try {
                val intent = Intent(context, TransferService::class.java).apply {
                    putExtra("foreground_type", type)
                }
                // An IllegalStateException from startService is caught and dropped, so the request
                // may be skipped without notice, as when the app is not allowed to start services
                // from the background.
                context.startService(intent)
            } catch (e: IllegalStateException) {
            }
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()

        c.logDebug("TransferService", "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        (this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).cancel(
            23333
        )
        stopForeground(true)
        c.logDebug("TransferService", "onDestroy")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        c.logDebug("TransferService", "onStartCommand")

        // 1 shows the foreground notification, 2 leaves the foreground state
        when (intent.getIntExtra("foreground_type", 0)) {
            1 -> {
                val notification = TransferNotificationHelper.instance.buildNotification(
                    this,
                    getString(R.string.a73) + " " + (ProfileManager.currentProfile?.username
                        ?: "No Name"),
                    false
                )
                if (notification != null) {
                    startForeground(23333, notification)
                } else {
                    stopSelf()
                }
            }
            2 -> {
                stopForeground(true)
            }
        }
        // START_NOT_STICKY keeps the system from restarting the service after it is killed.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        c.logDebug("TransferService", "onTaskRemoved")
    }
}
