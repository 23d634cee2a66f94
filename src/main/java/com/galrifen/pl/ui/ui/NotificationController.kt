/*
 * Keeps the background-play notification in step with player events. The service fills in the
 * manager, builder and RemoteViews. On start, pause or a video change this controller edits the
 * views and rebuilds and reposts the notification under id 101, and a player error stops the
 * service. The service must set remoteViews and builder before registering this object as a
 * listener, because the handlers dereference them with !!.
 */
package com.galrifen.pl.ui.ui

import android.app.Notification
import android.app.NotificationManager
import android.graphics.Bitmap
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.interfaces.PlayerEventListener

class NotificationController : PlayerEventListener {

    var notificationManager: NotificationManager? = null
    var builder: NotificationCompat.Builder? = null
    var notification: Notification? = null
    var remoteViews: RemoteViews? = null
    /**
     * Set to true when the last notify call threw and to false after one succeeds; the service
     * reads it to choose between startForeground and stopSelf.
     */
    var notifyFailed: Boolean = false

    /**
     * Current Glide target, kept so that the previous load can be cleared before a new one starts
     * and so that onDestroy can clear it.
     */
    var artworkTarget: SimpleTarget<Bitmap>? = null

    override fun onVideoChanged(videoInfo: PlayerUIEntity) {
        loadArtwork(videoInfo)
    }

    override fun onPlayerStart() {
        remoteViews!!.setImageViewResource(R.id.c9, R.drawable.kv)
        postNotification()
    }

    override fun onPlayerPause() {
        remoteViews!!.setImageViewResource(R.id.c9, R.drawable.ku)
        postNotification()
    }

    override fun onPlayerError() {
        VideoPlayerService.ServiceStopper.stop(AppGlobals.context)
    }

    fun postNotification() {
        // Does nothing until notificationManager is set; each call builds a fresh Notification
        // from the shared builder, so RemoteViews edits made since the last post are included.
        notificationManager?.let {
            notification = builder!!.build()
            // Notification.FLAG_NO_CLEAR
            notification!!.flags = 32
            try {
                // Id 101 is the same id the service passes to startForeground and cancel, so each
                // post replaces the one notification.
                it.notify(101, notification)
                notifyFailed = false
            } catch (e: IllegalStateException) {
                notifyFailed = true
                com.didiglobal.booster.instrument.c.logError("VideoNotification", e.message)
            } catch (e: Exception) {
                notifyFailed = true
                com.didiglobal.booster.instrument.c.logError("VideoNotification", e.message, e)
            }
        }
    }

    fun loadArtwork(info: PlayerUIEntity) {
        val size = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(AppGlobals.context, 60f)
        val target = if (info.isYoutube()) {
            CommonUtils.getYoutubeCover(info.getYoutubeId())
        } else {
            info.getFilePath()
        }
        // Clearing the old target cancels its pending load, so artwork for the previous video
        // cannot overwrite the current one.
        artworkTarget?.let {
            Glide.with(AppGlobals.context).clear(it)
        }
        artworkTarget = object : SimpleTarget<Bitmap>(size, size) {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                resource.also {
                    remoteViews?.apply {
                        // Sets an immutable RGB_565 copy, which uses 2 bytes per pixel instead of
                        // the 4 of ARGB_8888, halving the bitmap carried by the RemoteViews.
                        setImageViewBitmap(R.id.c6, it.copy(Bitmap.Config.RGB_565, false))
                        setTextViewText(R.id.c3, info.videoInfo.title)
                        postNotification()
                    }
                }
            }
        }
        val request = Glide.with(AppGlobals.context).asBitmap()
        request.load(target)
        request.into(artworkTarget!!)
    }
}
