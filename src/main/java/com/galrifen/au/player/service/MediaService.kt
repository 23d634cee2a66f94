/*
 * Base media browser service that gets its MediaSessionManager and notification content intent
 * from a subclass, then publishes the session token so browser clients can connect. Start commands
 * pass through MediaButtonReceiver to the session. Browsing is limited to this app's own package
 * and an empty root. Teardown cancels notification 102 and leaves the foreground if the flag says
 * it is there.
 */
package com.galrifen.au.player.service

import android.app.PendingIntent
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.media.session.MediaButtonReceiver
import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.manager.MediaNotificationHelper
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.mediasession.MediaSessionManager

abstract class MediaService : MediaBrowserServiceCompat() {
    var mMediaSessionManager: MediaSessionManager? = null
    var mMediaNotificationManager: MediaNotificationHelper? = null

    /**
     * Only read and cleared here. onDestroy calls stopForeground(true) only when it is true.
     */
    var mIsForeground = false

    /**
     * Runs inside super.onCreate(), so the subclass's initMediaSession and
     * getNotificationContentIntent run before the rest of the subclass's own onCreate.
     */
    private fun init() {
        mMediaSessionManager = initMediaSession()

        mMediaNotificationManager = MediaNotificationHelper(this)
        mMediaNotificationManager!!.contentIntent = getNotificationContentIntent()

        // MediaBrowserServiceCompat accepts the token only once, so init must not run twice.
        sessionToken = mMediaSessionManager!!.mediaSessionCompat.sessionToken
        c.logDebug(this::class.java.simpleName,"sessionToken:$sessionToken")
    }

    override fun onCreate() {
        super.onCreate()
        init()
    }

    /** MediaButtonReceiver starts this service with the notification's and headset's button presses. */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // handleIntent returns without dispatching when the session is still null or the intent is
        // not a media-button intent.
        MediaButtonReceiver.handleIntent(mMediaSessionManager?.mediaSessionCompat, intent)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        mMediaSessionManager?.hookMediaSession()
        super.onDestroy()
        mMediaNotificationManager?.let {
            NotificationManagerCompat.from(it.context).cancel(102)
        }
        if (mIsForeground) {
            stopForeground(true)
            mIsForeground = false
        }
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot? {
        c.logDebug(TAG, "onGetRoot clientPackageName$clientPackageName clientUid$clientUid rootHints$rootHints")
        // Any other package gets null and cannot browse.
        if (clientPackageName != AppGlobals.getContext().packageName) {
            return null
        }
        return BrowserRoot(MEDIA_ID_ROOT, null)
    }

    override fun onLoadChildren(parentId: String, result: Result<List<MediaBrowserCompat.MediaItem>>) {
        c.logDebug(TAG, "onLoadChildren parentId$parentId result$result")
        // The root yields an empty list. Any other parent id sends null, which the browser
        // receives as a failed load.
        val mediaItems: List<MediaBrowserCompat.MediaItem>? = if (parentId == MEDIA_ID_ROOT) {
            ArrayList()
        } else {
            null
        }
        result.sendResult(mediaItems)
    }

    abstract fun getNotificationContentIntent(): PendingIntent

    abstract fun initMediaSession(): MediaSessionManager

    override fun onTaskRemoved(rootIntent: Intent) {
        c.logDebug(this::class.java.simpleName,"onTaskRemoved")
        super.onTaskRemoved(rootIntent)
        // Unlike AudioPlayerService, stops itself on every task removal.
        stopSelf()
    }

    companion object {
        private const val MEDIA_ID_ROOT = "root"
        private const val TAG = "MediaService"
    }
}
