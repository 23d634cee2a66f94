/*
 * Lets a YouTube WebView load normally while passing every requested resource URL to the
 * presenter's startPlayback, and shows one-time guides on the mobile YouTube home page. Two
 * preference flags track progress: the first visit shows YoutubeGuideDialog, a later visit shows a
 * tip dialog and logs the event, and once both flags are set nothing more is shown.
 */
package com.galrifen.player.mvp.presenter

import android.graphics.Bitmap
import android.os.Build
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.publish.event.DefaultWebViewClient
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.ui.dialog.CommonTipDialog
import com.galrifen.player.ui.dialog.YoutubeGuideDialog
import com.galrifen.player.utils.EventTracker

internal class YoutubeGuideWebClient(private val presenter: YouTubeWebPresenter, private val fragment: Fragment) : DefaultWebViewClient() {

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        // Called on a WebView background thread for each resource request on API 21+; returning
        // null lets the WebView load it as usual.
        presenter.startPlayback(request.url.toString())
        return null
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        // The match is exact, so the URL needs the trailing slash and no query.
        if (url == "https://m.youtube.com/") {
            if (!AudioPreferences.getBoolean2("youtube_floating", false)) {
                ActivityStack.getInstance().currentActivity?.let {
                    // The flag is set only when the current activity is an AppCompatActivity, so
                    // otherwise the guide is retried on the next matching page start.
                    if (it is AppCompatActivity) {
                        AudioPreferences.putBoolean2("youtube_floating", true)
                        YoutubeGuideDialog(it).show()
                    }
                }
            } else if (!AudioPreferences.getBoolean2("youtube_second", false)) {
                // Reached only on a later page start once the first flag is set; the flag is
                // written before showing, so the tip appears once.
                AudioPreferences.putBoolean2("youtube_second", true)
                CommonTipDialog(GotItAction)
                    .setTitleText(R.string.a5p)
                    .setContentText(
                        String.format(
                            view.context!!.resources.getString(R.string.ju),
                            view.context!!.resources.getString(R.string.ap)
                        )
                    )
                    .show(fragment.childFragmentManager, "tag")
                //log
                EventTracker.getInstance().logEvent("float_play_notice", "act", "show")
            }
        }
    }


    /**
     * This overload is used by older platform versions and reports each URL in the same way.
     */
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        presenter.startPlayback(url)
        return null
    }

    /**
     * Handed to CommonTipDialog as its action, and logs the got_it event each time it is invoked.
     */
    object GotItAction : Function0<Unit> {
        override fun invoke() {
            EventTracker.getInstance().logEvent("float_play_notice", "act", "got_it")
        }
    }

}
