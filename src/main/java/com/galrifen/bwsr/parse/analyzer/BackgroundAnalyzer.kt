/*
 * Holds the state shared by every background analysis that uses this analyzer: pending callbacks
 * keyed by request URL, download-button states keyed by stripped URL, and a start time for
 * reporting. It also holds the lock that guards callback registration.
 */
package com.galrifen.bwsr.parse.analyzer

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import com.veltetor.videoplaymd.R
import com.galrifen.bwsr.parse.ParseCallbackHolder
import com.galrifen.bwsr.pojo.VideoParseInfo
import java.util.concurrent.ConcurrentHashMap

class BackgroundAnalyzer() : AbsAnalyzer() {

    val callbackHolder = ParseCallbackHolder()
    val downloadStates: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
    val callbacks: ConcurrentHashMap<String, ParseCallback> = ConcurrentHashMap()
    val lock = Any()

    var analyzing: Boolean = false

    var startTime: Long = 0L

    fun removeCallback(url: String) {
        // The unlocked check is only a shortcut. The removal itself takes the same lock analyzeBG
        // holds while registering, so a removal and a registration do not interleave.
        if (!callbacks.containsKey(url)) {
            return
        }
        synchronized(lock) {
            callbacks.remove(url)
        }
    }

    fun removeWebView(context: Context) {
        (context as? Activity)?.run {
            val decorView = window.decorView as ViewGroup
            val webView = decorView.findViewById<WebView>(R.id.af4)
            if (webView != null) {
                decorView.removeView(webView)
            }
        }
    }

    interface ParseCallback {
        /**
         * info is null when the analysis was skipped or dismissed.
         */
        fun onParsed(info: VideoParseInfo?)
    }
}
