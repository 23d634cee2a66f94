/*
 * Resolves a deep link URL by running a background video analysis that races a 20-second timeout,
 * with an analyzing dialog shown in the meantime. invoke starts the timeout job in the caller's
 * scope and the analysis in the activity's lifecycle scope. Both sides share launchTimeOutJob,
 * which decides which of them acts. A parsed result is cached and handed to AnalyzeHelper, while a
 * null result or the timeout sets the link target to "web" and sends it through DeepLinkHelper.
 * Each path reports a start, a success or a failure with the elapsed time.
 */
package com.galrifen.player.helper

import android.os.SystemClock
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.galrifen.bwsr.dialog.AnalyzeDialog
import com.galrifen.bwsr.parse.VideoAnalyzerImpl
import com.galrifen.bwsr.parse.analyzer.BackgroundAnalyzer
import com.galrifen.bwsr.pojo.UrlInfo
import com.galrifen.bwsr.pojo.VideoParseInfo
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.utils.DeepLinkHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class DeepLinkAnalyzeCoroutine(
    private val activity: FragmentActivity,
    private val deepLinkUrl: String,
    private val videoBean: DeepLinkInfo,
    private val webView: WebView?
) {

    operator fun invoke(scope: CoroutineScope) {
        val dialog = AnalyzeDialog()
        dialog.show(activity.supportFragmentManager, "analyzer_dialog")
        // Uses a monotonic clock, so reported durations ignore wall-clock changes; for example, a
        // start of 1000 and a result at 4500 report 3500 ms.
        val startTime = SystemClock.elapsedRealtime()
        AnalyzeHelper.reportAnalyzeStart(deepLinkUrl, "deeplink")
        val backgroundAnalyzer = BackgroundAnalyzer()
        val launchTimeOutJob = scope.launch {
            TimeoutCoroutine(
                backgroundAnalyzer,
                "deeplink",
                startTime,
                dialog
            ).run()
        }

        VideoAnalyzerImpl(backgroundAnalyzer).analyzeBG(UrlInfo(deepLinkUrl), activity, activity.lifecycleScope, object : BackgroundAnalyzer.ParseCallback {
            override fun onParsed(info: VideoParseInfo?) {
                com.didiglobal.booster.instrument.c.logDebug("AnalyzeHelper", "handleDeepLink analyze onResult: $info")
                // Once the timeout has finished, it has already sent the link to the web fallback,
                // so a late result is dropped here.
                if (launchTimeOutJob.isCompleted) return
                if (launchTimeOutJob.isActive) {
                    launchTimeOutJob.cancel()
                }
                if (info == null) {
                    AnalyzeHelper.reportAnalyzeFail(deepLinkUrl, "deeplink", SystemClock.elapsedRealtime() - startTime, "obj_null")
                } else {
                    AnalyzeHelper.reportAnalyzeSuccess(deepLinkUrl, "deeplink", SystemClock.elapsedRealtime() - startTime)
                }
                // Dismissal and navigation wait until the activity is resumed, while the web view
                // removal below runs right away.
                activity.lifecycleScope.launchWhenResumed {
                    dialog.dismissAllowingStateLoss()
                    if (info != null) {
                        AnalyzeHelper.putCache(deepLinkUrl, info)
                        AnalyzeHelper.handleParseInfo(info, activity, videoBean, webView, false)
                    } else {
                        videoBean.target = "web"
                        DeepLinkHelper.handleDeepLink(activity, videoBean, webView)
                    }
                }
                backgroundAnalyzer.removeWebView(activity)
            }
        }, mapOf("referer" to videoBean.extraInfo.referrer.orEmpty(), "from" to "deeplink"))
    }

    inner class TimeoutCoroutine(
        private val analyzer: BackgroundAnalyzer,
        private val source: String,
        private val startTime: Long,
        private val dialog: AnalyzeDialog
    ) {
        /**
         * Goes past the 20 000 ms delay only if not cancelled first; a cancel from onParsed takes
         * effect at this suspension point.
         */
        suspend fun run() {
            delay(20 * 1000)
            com.didiglobal.booster.instrument.c.logDebug("AnalyzeHelper", "handleDeepLink analyze time out!!")
            analyzer.removeWebView(activity)
            AnalyzeHelper.reportAnalyzeFail(
                deepLinkUrl,
                source,
                SystemClock.elapsedRealtime() - startTime,
                "timeout"
            )
            videoBean.target = "web"
            DeepLinkHelper.handleDeepLink(activity, videoBean, webView)
            // Only the dialog dismissal waits for the created state; the reporting and fallback
            // navigation above run immediately.
            activity.lifecycleScope.launchWhenCreated {
                TimeoutDismissCoroutine().run()
            }
        }

        inner class TimeoutDismissCoroutine {
            fun run() {
                dialog.dismissAllowingStateLoss()
            }
        }
    }
}
