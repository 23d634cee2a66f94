/*
 * Prepares the pieces of a media playback notification: five actions for play, pause, next,
 * previous and close, each tied to a media-button PendingIntent, plus a silent notification
 * channel that is registered on Android O and later when the helper is constructed. The actions
 * are built as the object is constructed, so the context passed in must already be usable then.
 * contentIntent starts empty and is left for the caller to fill in.
 */
package com.galrifen.au.player.manager

import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.media.session.MediaButtonReceiver
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R

class MediaNotificationHelper(private val mContext: Context) {
    val context: Context get() = mContext

    /**
     * MediaButtonReceiver.buildMediaButtonPendingIntent yields an intent that delivers a media
     * button event for the given PlaybackStateCompat action, so tapping the action reaches the
     * media session rather than this class.
     */
    val playAction = NotificationCompat.Action(
        R.drawable.ku,
        "play", MediaButtonReceiver.buildMediaButtonPendingIntent(
            mContext,
            PlaybackStateCompat.ACTION_PLAY
        )
    )

    val pauseAction = NotificationCompat.Action(
        R.drawable.kv,
        "pause", MediaButtonReceiver.buildMediaButtonPendingIntent(
            mContext,
            PlaybackStateCompat.ACTION_PAUSE
        )
    )

    val nextAction = NotificationCompat.Action(
        R.drawable.ks,
        "next", MediaButtonReceiver.buildMediaButtonPendingIntent(
            mContext,
            PlaybackStateCompat.ACTION_SKIP_TO_NEXT
        )
    )

    val previousAction = NotificationCompat.Action(
        R.drawable.kt,
        "pre", MediaButtonReceiver.buildMediaButtonPendingIntent(
            mContext,
            PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
        )
    )
    val closeAction = NotificationCompat.Action(
        R.drawable.kr,
        "close", MediaButtonReceiver.buildMediaButtonPendingIntent(
            mContext,
            PlaybackStateCompat.ACTION_STOP
        )
    )
    /**
     * Nothing in this class assigns it, so it stays null until the caller sets it.
     */
    var contentIntent: PendingIntent? = null

    init {
        // channel is required in Android O and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Importance drops to low only when b.isManufacturer("VIVO") returns true.
            val importance = if (b.isManufacturer(
                    "VIVO"
                )
            ) {
                NotificationManagerCompat.IMPORTANCE_LOW
            } else {
                NotificationManagerCompat.IMPORTANCE_DEFAULT
            }
            // Once a channel exists, the app cannot change its importance or sound, so
            // notifications must be posted with this same id; a changed id creates a separate
            // channel.
            val channel = NotificationChannel(
                "channel_id_101",
                "PLAYit", importance
            )
            // Together with the next three lines this clears sound, vibration and lights, so
            // repeated updates of the notification stay silent.
            channel.setSound(null, null)
            channel.vibrationPattern = longArrayOf(0)
            channel.enableLights(false)
            channel.enableVibration(false)
            // Calling this again with an existing id does not change those settings, so building
            // the helper more than once leaves the channel as it is.
            NotificationManagerCompat.from(mContext).createNotificationChannel(channel)
        }
    }
}
