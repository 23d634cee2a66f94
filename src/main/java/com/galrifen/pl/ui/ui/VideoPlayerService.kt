/*
 * Runs the foreground service that shows the background-play notification for one player
 * presenter, chosen by the tag in the start intent. onStartCommand builds the channel, the
 * RemoteViews with one broadcast PendingIntent per button, and the builder. It hands them to
 * NotificationController, posts under id 101, and only then calls startForeground and registers
 * the controller as the presenter's state listener. From then on, presenter events reach the
 * controller, which reposts, and button taps reach VideoNotificationReceiver. A missing tag, a
 * false foreground flag, a presenter without video info or a failed post makes the service stop
 * itself.
 */
package com.galrifen.pl.ui.ui

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.pl.ui.publish.PublishPanel

class VideoPlayerService : Service() {
    /**
     * Presenter from the latest accepted start command; onDestroy checks it to detach the
     * controller.
     */
    private var playerPresenter: PlayerPresenter? = null
    /**
     * One controller per service instance, so its manager, builder and views persist across
     * repeated start commands.
     */
    private val notificationController = NotificationController()

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        com.didiglobal.booster.instrument.c.logDebug(this::class.java.simpleName, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationController.artworkTarget?.let {
            Glide.with(AppGlobals.context).clear(it)
        }
        playerPresenter?.let {
            // The listener is cleared only while it is still this controller, so a listener set
            // elsewhere is kept.
            if (it.stateListener === notificationController) {
                it.stateListener = null
            }
        }
        // Uses the same id 101 as every post and startForeground.
        notificationController.notificationManager?.cancel(101)
        stopForeground(true)
        com.didiglobal.booster.instrument.c.logDebug(this::class.java.simpleName, "onDestroy")
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        com.didiglobal.booster.instrument.c.logDebug(this::class.java.simpleName, "onStartCommand")
        val fromPresenterTag = intent.getStringExtra("tag")
        val isForeground = intent.getBooleanExtra("is_foreground", false)

        // Both conditions must hold; otherwise the service stops itself and nothing is built.
        if (!fromPresenterTag.isNullOrEmpty() && isForeground) {
            playerPresenter = PlayerPresenter.getPresenter(fromPresenterTag)
            // With no video info there is no title to show, so the service stops before creating
            // any notification state.
            if (playerPresenter!!.videoInfo == null) {
                stopSelf()
                return START_NOT_STICKY
            }

            if (notificationController.notificationManager == null) {
                notificationController.notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            }

            // Channels exist from Android O on. This one is created silent, with no lights or
            // vibration. Creating it again with the same id on later starts updates the existing
            // channel rather than adding another.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "channel_id_101",
                    "PLAYit",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.setSound(null, null)
                channel.vibrationPattern = longArrayOf(0)
                channel.enableLights(false)
                channel.enableVibration(false)
                notificationController.notificationManager!!.createNotificationChannel(channel)
            }
            val pendingIntent = newPendingIntent("notify_click", fromPresenterTag)

            // These ids are the ones the controller later edits: c9 carries the toggle intent and
            // has its icon swapped on play and pause.
            val remoteViews = RemoteViews(packageName, R.layout.b4).apply {
                setOnClickPendingIntent(R.id.c5, newPendingIntent("notify_close", fromPresenterTag))
                setOnClickPendingIntent(R.id.c7, newPendingIntent("notify_next", fromPresenterTag))
                setOnClickPendingIntent(R.id.c8, newPendingIntent("notify_pre", fromPresenterTag))
                setOnClickPendingIntent(
                    R.id.c9,
                    newPendingIntent("notify_toggle", fromPresenterTag)
                )
            }.also { remoteViews ->
                notificationController.remoteViews = remoteViews
            }
            val currentPresenter = PlayerPresenter.getPresenter(fromPresenterTag)


            remoteViews
                .apply {
                    setTextViewText(R.id.c3, currentPresenter.videoInfo!!.videoInfo.title)
                }
                .also {
                    // The first toggle icon matches the current state, kv while playing and ku
                    // while paused, the same pair the controller uses in onPlayerStart and
                    // onPlayerPause.
                    val res = if (currentPresenter.isPlaying()) {
                        R.drawable.kv
                    } else {
                        R.drawable.ku
                    }
                    it.setImageViewResource(R.id.c9, res)
                }

            val publishPanel = io.github.prototypez.appjoint.AppJoint.service(PublishPanel::class.java)
            // Falls back to r6 when the publishPanel lookup or its icon comes back null.
            val indicator = publishPanel?.getNotificationIcon() ?: R.drawable.r6
            val builder = NotificationCompat.Builder(this, "channel_id_101")
                .setSmallIcon(indicator)
                .setColor(Color.WHITE)
                .setShowWhen(false)
                .setOngoing(true)
                .setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setVibrate(longArrayOf(0))
            notificationController.builder = builder
            notificationController.notification = builder.build()

            // The artwork load is asynchronous; its callback sets the bitmap and title and reposts
            // through postNotification when the image arrives.
            notificationController.loadArtwork(currentPresenter.videoInfo!!)
            try {
                notificationController.notificationManager!!.notify(
                    101,
                    notificationController.notification
                )
                notificationController.notifyFailed = false
            } catch (e: SecurityException) {
                notificationController.notifyFailed = true
                com.didiglobal.booster.instrument.c.logError(NotificationController::class.java.simpleName, e.message, e)
            } catch (e: IllegalStateException) {
                notificationController.notifyFailed = true
                com.didiglobal.booster.instrument.c.logError("VideoNotification", e.message)
            }
            // The service is promoted only after a successful notify. The controller is registered
            // last, after remoteViews and builder are set, because its handlers dereference them.
            if (!notificationController.notifyFailed) {
                startForeground(101, notificationController.notification)
                playerPresenter!!.stateListener = notificationController
            } else {
                stopSelf()
            }
        } else {
            stopSelf()
        }
        return Service.START_NOT_STICKY
    }

    /**
     * Every intent uses request code 0 and differs only by action, so each button gets its own
     * PendingIntent. FLAG_UPDATE_CURRENT refreshes the tag extra of an existing match, and
     * FLAG_IMMUTABLE stops the system from filling in the intent.
     */
    private fun newPendingIntent(type: String, fromPresenterTag: String): PendingIntent? {
        val intent = Intent(this, VideoNotificationReceiver::class.java)
        intent.action = type
        intent.putExtra("tag", fromPresenterTag)

        return PendingIntent.getBroadcast(
            this.applicationContext,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        com.didiglobal.booster.instrument.c.logDebug(this::class.java.simpleName, "onTaskRemoved")
    }

    companion object {
        @JvmStatic
        fun start(context: Context, fromPresenterTag: String, isForeground: Boolean) {
            Intent(context, VideoPlayerService::class.java).apply {
                putExtra("tag", fromPresenterTag)
                putExtra("is_foreground", isForeground)
                context.startService(this)
            }
        }

        @JvmStatic
        fun stop(context: Context) {
            Intent(context, VideoPlayerService::class.java).also {
                context.stopService(it)
            }
        }
    }

    /**
     * Works the same as the companion's stop; NotificationController and VideoNotificationReceiver
     * use this one.
     */
    object ServiceStopper {
        @JvmStatic
        fun stop(context: Context) {
            Intent(context, VideoPlayerService::class.java).also {
                context.stopService(it)
            }
        }
    }
}
