/*
 * Handles broadcasts from the background-play notification buttons. Each intent carries an action
 * and the tag of the presenter it belongs to. The action picks a handler that records an event
 * through the host request builder and then drives that presenter. Close returns the presenter to
 * video mode, detaches its listener and stops the service. Toggle, next and previous are passed on
 * to the presenter. A tap on the body records an enter event, invokes the shared float-close
 * callback and collapses the status bar. Intents with a blank action or tag are ignored.
 */
package com.galrifen.pl.ui.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.galrifen.feature.base.host.RequestBuilder
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.StatusBarUtils
import com.galrifen.pl.ui.mvp.PlayerPresenter

class VideoNotificationReceiver : BroadcastReceiver() {

    /**
     * Stored on each onReceive so that the private handlers can stop the service and collapse the
     * status bar; it is only meaningful during that call.
     */
    private var context: Context? = null

    override
    fun onReceive(context: Context, intent: Intent) {
        this.context = context
        val action = intent.action
        val receiveTag = intent.getStringExtra("tag")
        // The tag is the one the service put into every PendingIntent, and it ties the broadcast
        // back to a single presenter.
        if (!action.isNullOrBlank() && !receiveTag.isNullOrBlank()) {
            var key = receiveTag
            val presenter = PlayerPresenter.getPresenter(key)
            val builder = PublishHostLocator.getHostBuilder("notify_bar_backgroundplay")
            when (action) {
                "notify_close" -> {
                    clickClose(builder, presenter)
                }
                "notify_pre" -> {
                    clickPlayPre(builder, presenter)
                }
                "notify_toggle" -> {
                    clickTogglePlay(builder, presenter)
                }
                "notify_next" -> {
                    clickPlayNext(builder, presenter)
                }
                "notify_click" -> {
                    clickEnter(builder, presenter)
                    clickEnterCallback(presenter)
                }
                else -> {
                }
            }
        }
    }

    private fun clickEnterCallback(presenter: PlayerPresenter) {
        val callback = PlayerPresenter.floatCloseCallback
        callback?.invoke(presenter.playFrom, presenter.presenterKey)
        StatusBarUtils.collapseStatusBar(context!!)
    }

    private fun clickEnter(builder: RequestBuilder, presenter: PlayerPresenter) {
        com.didiglobal.booster.instrument.c.logDebug(VideoNotificationReceiver::class.java.simpleName, "videoNotificationClick")
        builder.put("act", "enter").build()
    }

    private fun clickClose(builder: RequestBuilder, presenter: PlayerPresenter) {
        com.didiglobal.booster.instrument.c.logDebug(VideoNotificationReceiver::class.java.simpleName, "videoNotificationClose")
        builder.put("act", "close").build()
        presenter.backToVideoMode(true)
        // Clearing stateListener before stopping the service unhooks the notification controller,
        // so no further player events repost the notification.
        presenter.stateListener = null
        VideoPlayerService.ServiceStopper.stop(context!!)
    }

    private fun clickTogglePlay(builder: RequestBuilder, presenter: PlayerPresenter) {
        com.didiglobal.booster.instrument.c.logDebug(VideoNotificationReceiver::class.java.simpleName, "videoNotificationTogglePlay")
        // The event records the state before the toggle, so a press while playing logs pause and a
        // press while paused logs play.
        builder.put("act", if (presenter.isPlaying()) "pause" else "play").build()
        presenter.playerWrapper?.togglePlay(null)
    }

    private fun clickPlayNext(builder: RequestBuilder, presenter: PlayerPresenter) {
        com.didiglobal.booster.instrument.c.logDebug(VideoNotificationReceiver::class.java.simpleName, "videoNotificationNext")
        builder.put("act", "next").build()
        presenter.playNext()
    }

    private fun clickPlayPre(builder: RequestBuilder, presenter: PlayerPresenter) {
        com.didiglobal.booster.instrument.c.logDebug(VideoNotificationReceiver::class.java.simpleName, "videoNotificationPre")
        builder.put("act", "pre").build()
        presenter.playPrevious()
    }
}
