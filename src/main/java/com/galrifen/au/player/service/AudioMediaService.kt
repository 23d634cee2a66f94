/*
 * Acts as the audio player's media service: it registers itself with AudioPlayerManager as the
 * client in onCreate, takes its media session from that manager, and clears the client in
 * onDestroy. Each player state change passes through filters in onPlayerStateChanged, then
 * launches a job on the main-thread scope. That job builds a media-style notification with
 * getNotificationByAudioInfo and either posts it under id 102 or starts the foreground with it.
 * The mIsForeground flag chooses between those two paths and is cleared on pause or state 9.
 */
package com.galrifen.au.player.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.app.NotificationCompat.MediaStyle
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.audio.player.client.PlayerStateListener
import com.galrifen.au.player.entity.AudioInfoBean
import com.galrifen.au.player.manager.AudioPlayerManager
import com.galrifen.au.player.manager.MediaNotificationHelper
import com.galrifen.au.player.publish.AudioHost
import com.galrifen.au.player.utils.MetadataUtil
import com.galrifen.pl.base.mediasession.MediaSessionManager
import io.github.prototypez.appjoint.AppJoint
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class AudioMediaService : MediaService(), PlayerStateListener {

    /**
     * Each state change cancels this job before launching the next one, so an update still pending
     * when a newer state arrives is dropped.
     */
    private var mUpdateJob: Job? = null
    /**
     * The SupervisorJob keeps a failing update from cancelling the scope; onDestroy cancels it to
     * stop any pending update.
     */
    private val serviceJob = SupervisorJob()
    private val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)

    override fun onCreate() {
        super.onCreate()
        c.logDebug("AudioMediaService", "onCreate")
        AudioPlayerManager.getInstance().audioClient = this
    }

    /**
     * The session comes from AudioPlayerManager and is initialized before the base service
     * receives it.
     */
    override fun initMediaSession(): MediaSessionManager {
        c.logDebug("AudioMediaService", "initMediaSession")
        val instance = AudioPlayerManager.getInstance()
        val session = instance.mediaSession
        session.init()
        return session
    }

    override fun onBind(intent: Intent?): IBinder? {
        c.logDebug("AudioMediaService", "onBind")
        return super.onBind(intent)
    }

    /**
     * Taps are sent as a broadcast to AudioNotifyReceiver with action audio_notify_click; request
     * code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent.
     */
    override fun getNotificationContentIntent(): PendingIntent {
        val intent = Intent(this, AudioNotifyReceiver::class.java)
        intent.action = "audio_notify_click"
        return PendingIntent.getBroadcast(applicationContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    /**
     * The action mask set below always contains skip to previous and skip to next, so both checks
     * further down pass. The buttons are therefore previous, play or pause, next and close, and
     * compact view shows indices 0, 1 and 2, the first three.
     */
    @SuppressLint("WrongConstant")
    suspend fun getNotificationByAudioInfo(audioInfo: AudioInfoBean, state: Int = -1): Notification {
        val actions = PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_STOP or
                        PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        PlaybackStateCompat.ACTION_SEEK_TO or
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            )

        // -1 leaves the playback state unset
        if (state != -1) {
            // The audio position becomes the state position, with a playback speed of 1.
            actions.setState(state, audioInfo.position.toLong(), 1f)
        }

        // R.drawable.r6 is the small icon when no AudioHost is found or getPlayMode gives null.
        val mode = AppJoint.service(AudioHost::class.java)?.getPlayMode() ?: R.drawable.r6

        val notificationHelper = mMediaNotificationManager!!
        val mediaMetadataCompat: MediaMetadataCompat = MetadataUtil.getMediaMetadataCompat(
            audioInfo.id.toString(),
            audioInfo.album, audioInfo.artist, audioInfo.duration,
            TimeUnit.MILLISECONDS, "", audioInfo.title ?: "", audioInfo.path, ""
        )

        val newBuilder = actions.build()
        val token = mMediaSessionManager!!.mediaSessionCompat.sessionToken

        // Buffering counts as playing, so it shows the pause button and keeps the notification
        // ongoing; with state -1 no state is set, so it counts as not playing.
        val isPlaying = newBuilder.state == PlaybackStateCompat.STATE_BUFFERING ||
                newBuilder.state == PlaybackStateCompat.STATE_PLAYING
        val description = mediaMetadataCompat.description
        c.logDebug(MediaNotificationHelper::class.java.simpleName, "buildNotification")
        val builder = NotificationCompat.Builder(notificationHelper.context, "channel_id_101")
        if ((newBuilder.actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0L) {
            builder.addAction(notificationHelper.previousAction)
        }
        builder.addAction(if (isPlaying) notificationHelper.pauseAction else notificationHelper.playAction)
        if ((newBuilder.actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0L) {
            builder.addAction(notificationHelper.nextAction)
        }
        val color = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) 0 else -1
        builder.addAction(notificationHelper.closeAction)
        builder.setStyle(
            MediaStyle().setMediaSession(token)
                .setShowActionsInCompactView(0, 1, 2).setShowCancelButton(false)
        ).setOngoing(isPlaying).setSmallIcon(mode)
            .setLargeIcon(description.iconBitmap).setContentIntent(notificationHelper.contentIntent).setShowWhen(false)
            .setContentTitle(description.title).setContentText(description.subtitle).setColor(color)
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setVibrate(longArrayOf(0L)).setSound(null)
        return builder.build()
    }

    /**
     * For example, state 2 posts a playing notification, while state 3 posts a paused one and then
     * leaves the foreground.
     */
    override fun onPlayerStateChanged(state: Int, audioInfoBean: AudioInfoBean) {
        // these player states leave the notification as it is
        if (state in arrayOf(8, 5, 7, 6)) {
            return
        }
        // state 9 removes the notification while in the foreground
        if (state == 9 && mIsForeground) {
            stopForeground(true)
            mIsForeground = false
            val notificationManager = NotificationManagerCompat.from(this)
            mMediaNotificationManager!!
            // Id 102 is the same id used by notify and startForeground below.
            notificationManager.cancel(102)
            return
        }

        mUpdateJob?.cancel()
        mUpdateJob = serviceScope.launch {
            // player state 2 is shown as playing, every other one as paused
            val playbackState =
                if (state == 2) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
            val notification = getNotificationByAudioInfo(audioInfoBean, playbackState)
            if (mIsForeground) {
                try {
                    val notificationManager = NotificationManagerCompat.from(this@AudioMediaService)
                    mMediaNotificationManager!!
                    notificationManager.notify(102, notification)
                } catch (e: SecurityException) {
                    c.logError(this.javaClass.simpleName, e.message, e)
                } catch (e: IllegalStateException) {
                    // An IllegalStateException while posting stops the service; a
                    // SecurityException is only logged and the service keeps running.
                    stopSelf()
                    c.logError(this.javaClass.simpleName, e.message, e)
                }
            } else {
                try {
                    // The flag is set before startForeground, so it stays true even if that call
                    // throws.
                    mIsForeground = true
                    mMediaNotificationManager!!
                    startForeground(102, notification)
                } catch (e: IllegalStateException) {
                    stopSelf()
                    c.logError(this.javaClass.simpleName, e.message, e)
                }
            }
            // A paused notification leaves the foreground right after it is shown, and false keeps
            // it visible. The next update then goes through startForeground again.
            if (playbackState == PlaybackStateCompat.STATE_PAUSED) {
                stopForeground(false)
                mIsForeground = false
            }
        }
    }

    override fun onDestroy() {
        c.logDebug("AudioMediaService", "onDestroy")
        // The client reference set in onCreate is cleared before pending updates are cancelled.
        AudioPlayerManager.getInstance().audioClient = null
        serviceJob.cancel()
        super.onDestroy()
    }

    companion object

}
