/*
 * Checks that a URL carries a YouTube id, then picks a route for it in a task queued on
 * TaskExecutor: the popup route (playType 0) or the full-screen route (playType 1). A visible
 * float player forces the popup route. Otherwise the saved "youtube_play_type" preference decides,
 * and when it is unset a YouTubeSelectDialog lets the user choose while the web view is paused.
 * The popup route first makes sure overlay permission is held. Every route that goes ahead ends in
 * reportUrl, then reportPlay. youtubeUrl and playType are shared state: startPlayback sets them
 * and reportPlay reads them, so startPlayback must run first.
 */
package com.galrifen.player.mvp.presenter

import android.text.TextUtils
import android.webkit.WebView
import com.galrifen.base.utils.CommonUtils
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.bwsr.view.BrowserWebView
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.FloatPlayer
import com.galrifen.pl.ui.floatwindow.permission.FloatPermissionHelper
import com.galrifen.pl.ui.floatwindow.permission.PermissionCallback
import com.galrifen.player.ui.dialog.YouTubeSelectDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class YouTubeWebPresenter(val webView: BrowserWebView) {

    /**
     * Set only after the URL passes the id check; reportPlay sends "" while it is still null.
     */
    var youtubeUrl: String? = null

    /**
     * Stays -1 until a route is picked; reportPlay passes playType == 0, so both -1 and 1 give
     * false.
     */
    var playType = -1

    init {
        // From construction on, onEvent receives every String posted on the default bus.
        EventBus.getDefault().register(this)
    }

    /**
     * Returns false and does nothing when extractYoutubeId gives null or empty. Otherwise it
     * stores the URL, queues the route choice and returns true at once, before any route has run.
     */
    fun startPlayback(url: String): Boolean {
        if (TextUtils.isEmpty(CommonUtils.extractYoutubeId(url))) {
            return false
        }
        youtubeUrl = url
        TaskExecutor.execute(2) {
            if (FloatPlayer.isFloatShowing()) {
                playType = 0
                playWithPermission(webView.webView)
            } else {
                // -1 means no play type has been chosen yet, so the user is asked
                when (AudioPreferences.getInt("youtube_play_type", -1)) {
                    0 -> {
                        playType = 0
                        playWithPermission(webView.webView)
                    }
                    1 -> {
                        playType = 1
                        reportUrl(webView.webView)
                    }
                    -1 -> {
                        // Pausing the wrapper and its timers holds the page while the dialog is
                        // open. The cancel listener, onEvent or the popup route's resume undoes
                        // this.
                        webView.onPause()
                        webView.webView.pauseTimers()
                        // This local shadows the constructor property so the dialog callbacks
                        // capture the inner WebView.
                        val webView = webView.webView
                        // When ActivityStack has no current activity, no dialog is shown.
                        val youTubeSelectDialog = ActivityStack.getInstance().currentActivity
                        youTubeSelectDialog?.let {
                            val youTubeSelectDialog = YouTubeSelectDialog(
                                    youTubeSelectDialog)
                            youTubeSelectDialog.onPopupClickListener =
                                    {
                                        playType = 0
                                        playWithPermission(webView)
                                    }
                            youTubeSelectDialog.onFullScreenClickListener =
                                    {
                                        playType = 1
                                        reportUrl(webView)
                                    }
                            youTubeSelectDialog.setOnCancelListener {
                                        webView.onResume()
                                        webView.resumeTimers()
                                    }
                            // An impression ("act" = "imp") is reported under
                            // "youtube_popup_guide" each time the dialog is about to appear.
                            PublishHostLocator
                                    .getHostBuilder("youtube_popup_guide")
                                    .put("act", "imp")
                                    .report()
                            youTubeSelectDialog.show()
                        }
                    }
                }
            }

        }
        return true
    }

    /**
     * Does nothing when the view has no URL. The forwarded value is the page's current URL, which
     * can differ from youtubeUrl.
     */
    fun reportUrl(view: WebView) {
        view.url?.let {
            com.didiglobal.booster.instrument.c.logInfo(YouTubeWebPresenter::class.java.simpleName, view.url)
            reportPlay(view.url ?: "")
        }
    }

    /**
     * With overlay permission, the view is resumed and reported at once. Without it, the view is
     * paused and the "youtube" authorization dialog is shown; a grant reports, and a refusal only
     * resumes the view.
     */
    fun playWithPermission(webView: WebView) {
        if (FloatPermissionHelper.canDrawOverlay(webView.context)) {
            webView.onResume()
            webView.resumeTimers()
            reportUrl(webView)
        } else {
            // ActivityStack's current activity is the fallback when the first lookup gives null;
            // if both are null, nothing happens.
            val activity = com.didiglobal.booster.instrument.sharedpreferences.io.b.getFragmentActivity(webView.context)
                    ?: ActivityStack.getInstance().currentActivity
            activity?.let {
                webView.onPause()
                webView.pauseTimers()
                FloatPermissionHelper.showAuthorizationDialog(activity, "youtube", object : PermissionCallback {
                    override fun onPermissionCallback(result: Boolean) {
                        if (result) {
                            reportUrl(webView)
                        } else {
                            webView.onResume()
                            webView.resumeTimers()
                        }
                    }
                })
            }
        }
    }

    /**
     * Sends youtubeUrl, the page URL, the tag "1_ytb_webview" and whether the popup route was
     * chosen, then queues webView.goBack through TaskExecutor after a delay.
     */
    fun reportPlay(url: String) {
        var url = url
        if (TextUtils.isEmpty(url)) {
            url = ""
        }
        webView.context?.let {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.playYoutube(it, webView.context, youtubeUrl ?: "", url, "1_ytb_webview", playType == 0)
        }
        TaskExecutor.executeDelayed(2, {
            webView.goBack()
        }, 100)
    }

    /**
     * Runs on the main thread. Only the two listed messages resume the timers and the wrapper;
     * every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(message: String) {
        if (arrayOf("youtube_webview_player_destroy", "cast_youtube").contains(message)) {
            webView.webView.resumeTimers()
            webView.onResume()
        }
    }
}
