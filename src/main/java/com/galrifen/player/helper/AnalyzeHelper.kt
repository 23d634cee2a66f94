/*
 * Turns a page URL into a VideoParseInfo and acts on it. syncAnalyze first asks getCachedInfo; on
 * a miss it reports a start event, runs VideoAnalyzerImpl with a BackgroundAnalyzer, and blocks
 * its caller on a ConditionVariable until the parse callback opens it or 20 seconds pass. It then
 * stores the result through putCache and reports success or failure. handleParseInfo either shows
 * a download dialog for multi-file results or fills a DeepLinkInfo for DeepLinkHelper.
 */
package com.galrifen.player.helper

import android.os.ConditionVariable
import android.os.SystemClock
import android.webkit.WebView
import androidx.fragment.app.FragmentActivity
import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.CommonUtils
import com.galrifen.bwsr.parse.VideoAnalyzerImpl
import com.galrifen.bwsr.parse.analyzer.BackgroundAnalyzer
import com.galrifen.bwsr.pojo.UrlInfo
import com.galrifen.bwsr.pojo.VideoParseInfo
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.bean.DeepLinkInfo
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.ui.dialog.DownloadBrowserDialog
import com.galrifen.player.utils.DeepLinkHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

object AnalyzeHelper {

    /**
     * Pairs a result with the System.currentTimeMillis time it was stored, for the one-minute
     * expiry check.
     */
    data class CacheObject(val info: VideoParseInfo, val analyzeTime: Long)

    /**
     * Keyed by the URL given to syncAnalyze. Storing the same URL again overwrites the entry and
     * restarts its one-minute lifetime.
     */
    var cache = mutableMapOf<String, CacheObject>()

    /**
     * Created on first use and handed to the analyzer as the main-dispatcher scope for its work.
     */
    private val scope = lazy {
        CoroutineScope(Job() + Dispatchers.Main.immediate)
    }

    @Synchronized
    fun getCachedInfo(originUrl: String): VideoParseInfo? {
        evictExpiredCache()
        return cache[originUrl]?.info
    }

    fun handleParseInfo(
        info: VideoParseInfo,
        activity: FragmentActivity,
        bean: DeepLinkInfo,
        view: WebView?,
        isCache: Boolean
    ) {
        c.logDebug(
            "AnalyzeHelper",
            "handleParseInfo: $info, isCache: $isCache"
        )
        // A result with several files goes to the download dialog instead of a deep link. Its page
        // URL falls back to the deep link's path when the parser left it empty.
        if (info.files.size > 1) {
            if (info.url.isNullOrEmpty()) {
                info.url = bean.path
            }
            activity.supportFragmentManager.run {
                // The reshow callback shows the dialog it receives again under the same tag.
                DownloadBrowserDialog().setData(info).setReshowCallback {
                    activity.supportFragmentManager.run {
                        it.show(this, "download_browser_dialog")
                    }
                }.show(this, "download_browser_dialog")
            }
            VideoEncryptProcessor.downloadAdVideo()
            return
        }
        // Read before bean.path is replaced by the file URL below, so the fallback is the original
        // page path. An empty files list makes files[0] throw.
        val url = if (info.url.isNullOrEmpty()) bean.path else info.url
        val file = info.files[0]

        bean.cover = info.picDefault
        bean.title = info.title
        bean.isNetworkStream = true
        bean.audio = file.audioUrl
        bean.path = file.url
        bean.extraInfo.pageUrl = url
        bean.extraInfo.tag = file.fid
        if (!file.referer.isNullOrEmpty()) {
            // Builds a one-key JSON header, so referer r becomes {"referer":"r"}.
            bean.extraInfo.header = "{\"referer\":\"${file.referer}\"}"
        }

        // Only these two targets reach DeepLinkHelper. Any other target returns after bean has
        // already been filled in above.
        if (bean.target == "anaplay") {
            bean.type = "video"
        } else if (bean.target == "anadown") {
            bean.type = "download"
        } else {
            return
        }

        DeepLinkHelper.handleDeepLink(activity, bean, view)
    }

    @Synchronized
    fun putCache(
        originUrl: String,
        info: VideoParseInfo
    ) {
        evictExpiredCache()
        cache[originUrl] = CacheObject(info, System.currentTimeMillis())
    }

    fun reportAnalyzeFail(
        url: String,
        type: String,
        waitTime: Long,
        fmt: String
    ) {
        // All three report methods send url_analyze_action with the same source and host fields
        // but a different item_status. The failure variant adds item_fmt, which syncAnalyze sets
        // to timeout or obj_null.
        PublishHostLocator.getHostBuilder("url_analyze_action").put("item_status", "fail").put("item_src", url)
            .put("item_name", CommonUtils.getUriHost(url))
            .put("item_type", type)
            .put("wait_time", waitTime.toString())
            .put("item_fmt", fmt)
            .report()
    }

    fun reportAnalyzeStart(url: String, type: String) {
        PublishHostLocator.getHostBuilder("url_analyze_action").put("item_status", "start").put("item_src", url)
            .put("item_name", CommonUtils.getUriHost(url))
            .put("item_type", type)
            .report()
    }

    fun reportAnalyzeSuccess(url: String, type: String, waitTime: Long) {
        PublishHostLocator.getHostBuilder("url_analyze_action").put("item_status", "succ").put("item_src", url)
            .put("item_name", CommonUtils.getUriHost(url))
            .put("item_type", type)
            .put("wait_time", waitTime.toString())
            .report()
    }

    fun syncAnalyze(url: String, from: String): VideoParseInfo {
        c.logDebug("AnalyzeHelper", "syncAnalyzeBG start, url=$url")
        var videoParseInfo: VideoParseInfo? = null
        videoParseInfo = getCachedInfo(url)
        if (videoParseInfo != null) {
            c.logDebug(
                "AnalyzeHelper",
                "syncAnalyzeBG have cache $videoParseInfo"
            )
            return videoParseInfo
        }
        val conditionVariable = ConditionVariable(false)
        val st = SystemClock.elapsedRealtime()
        reportAnalyzeStart(url, from)
        val context =
            ActivityStack.getInstance().getTopActivity() ?: QuantumApplication.instance!!
        val analyzer = BackgroundAnalyzer()
        VideoAnalyzerImpl(analyzer).analyzeBG(
            UrlInfo(url),
            context,
            scope.value,
            object : BackgroundAnalyzer.ParseCallback {
                override fun onParsed(info: VideoParseInfo?) {
                    c.logDebug(
                        "AnalyzeHelper",
                        "syncAnalyzeBG onResult: $info"
                    )
                    // A null result leaves videoParseInfo unset but still opens the condition, so
                    // the wait ends early and is reported as obj_null.
                    info?.let {
                        putCache(url, info)
                        videoParseInfo = info
                    }
                    analyzer.removeWebView(context)
                    conditionVariable.open()
                }
            },
            mapOf("from" to from)
        )
        // block returns false only when 20000 ms pass without open(). The web view is then removed
        // here, because onParsed had not run by that point.
        val timeout = !conditionVariable.block(20000)
        if (timeout) {
            analyzer.removeWebView(context)
            c.logError("AnalyzeHelper", "syncAnalyzeBG wait result timeout")
        }

        if (videoParseInfo == null) {
            reportAnalyzeFail(url, from, SystemClock.elapsedRealtime() - st, if (timeout) "timeout" else "obj_null")
            c.logError("AnalyzeHelper", "syncAnalyzeBG videoParseInfo is null!")
            throw RuntimeException("Analyze fail! unknown error")
        } else {
            reportAnalyzeSuccess(url, from, SystemClock.elapsedRealtime() - st)
            c.logDebug("AnalyzeHelper", "syncAnalyzeBG end, url=$url")
            return videoParseInfo!!
        }
    }

    fun evictExpiredCache() {
        // Keeps entries aged at most 60000 ms: one stored at t is still kept at t+60000 and
        // dropped at t+60001. The field is then replaced with a new map rather than edited in
        // place.
        val result = mutableMapOf<String, CacheObject>()
        for (item in cache) {
            if (System.currentTimeMillis() - item.value.analyzeTime <= 60 * 1000) {
                result[item.key] = item.value
            }
        }
        cache = HashMap(result).toMutableMap()
    }

}
