/*
 * Runs a video-analysis pipeline against a page shown in a WebView. checkUrl asks ApiService on
 * the IO dispatcher whether the URL's host is supported and caches positive answers per host.
 * requestScript then reads the script file for that check type, decodes it with StringCipher and
 * keeps it in an LRU cache keyed by check type. doAnalyze drives both steps on the main thread,
 * then injects the shared prefix, the script and a vid_mate_check() call. Outcomes go to the
 * analytics service and, unless jsEngine disables that report kind, to VideoReporter, while the
 * listener hears start, finish or failure.
 */
package com.galrifen.bwsr.parse.analyzer

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.webkit.WebView
import androidx.collection.LruCache
import com.lib.jscript.JsConfig
import com.lib.jscript.ReportState
import com.lib.jscript.VideoReporter
import com.galrifen.browser.BrowserHost as AnalyticsService
import com.galrifen.bwsr.analyze.ApiService
import com.galrifen.bwsr.analyze.FileUtil
import com.galrifen.bwsr.analyze.PdataFileNamer
import com.galrifen.bwsr.analyze.ScriptHelper
import com.galrifen.bwsr.analyze.StringCipher
import com.galrifen.bwsr.parse.ParseCheckListener
import com.galrifen.bwsr.parse.ParseStage
import com.galrifen.bwsr.parse.ParseStep
import com.galrifen.bwsr.pojo.JsCheckData
import com.galrifen.bwsr.pojo.UrlInfo
import com.galrifen.feature.base.publish.PublishHostLocator
import io.github.prototypez.appjoint.AppJoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Abstract base class for video analyzers.
 * Provides the check → load script → decode → evaluate pipeline.
 */
abstract class AbsAnalyzer {

    /**
     * Decides which reports are sent and supplies extra report parameters.
     */
    var jsEngine: JsConfig = ReportState()

    /**
     * Check results keyed by host. Only non-null results are stored and nothing here removes them,
     * so a host that failed is asked again on every call while a supported host is asked once.
     */
    val checkedUrlCache = HashMap<String, JsCheckData>()
    /** Steps run at specific [ParseStage] points of the pipeline. */
    val checkerMap = HashMap<ParseStage, ParseStep>()

     /**  
     * Checks if the URL's host is supported for parsing.
     * Returns JsCheckData with checkType if supported, null otherwise.
     */
    suspend fun checkUrl(urlInfo: UrlInfo, vidTime: String): JsCheckData? {
        // A null host ends the check before any cache lookup or request. The report then carries
        // an empty host and an empty check type.
        val host = urlInfo.host
        if (host == null) {
            if (!jsEngine.isCheckReportDisabled())
                VideoReporter.instance.reportVideoCheck(this, "", urlInfo, "host_fail", vidTime, "", jsEngine.source)
            return null
        }
        // A cache hit returns the stored data without a network request and is reported as
        // cache_suc.
        val cached = checkedUrlCache[host]
        if (cached != null) {
            AppJoint.service(AnalyticsService::class.java)
                .track("url_check", mapOf("host" to host, "result" to "cache_suc"))
            if (!jsEngine.isCheckReportDisabled())
                VideoReporter.instance.reportVideoCheck(this, host, urlInfo, "cache_suc", vidTime, cached.checkType, jsEngine.source)
            return cached
        }

        // 在io执行
        val result = withContext(Dispatchers.IO) {
            // A null result is treated as "fail", whether the host is unsupported or the request
            // failed. After this block, execution returns to the caller's dispatcher.
            ApiService.requestCheckType(urlInfo.url)
        }

        if (result != null) {
            checkedUrlCache[host] = result
            AppJoint.service(AnalyticsService::class.java)
                .track("url_check", mapOf("host" to host, "result" to "suc"))
            if (!jsEngine.isCheckReportDisabled())
                VideoReporter.instance.reportVideoCheck(this, host, urlInfo, "suc", vidTime, result.checkType, jsEngine.source)
            return result
        } else {
            AppJoint.service(AnalyticsService::class.java)
                .track("url_check", mapOf("host" to host, "result" to "fail"))
            if (!jsEngine.isCheckReportDisabled())
                VideoReporter.instance.reportVideoCheck(this, host, urlInfo, "fail", vidTime, "", jsEngine.source)
            return null
        }
    }

    // Manages the complete analysis lifecycle
    suspend fun doAnalyze(context: Context, webView: WebView, urlInfo: UrlInfo, listener: ParseCheckListener?) = withContext(Dispatchers.Main) {
        listener?.onCheckDataStart()
        // The last script update time, as text, serves as vid_time in every report of this run,
        // including those made by checkUrl.
        val startTime = ScriptHelper.instance.getLastUpdateTime(context).toString()
        val host = urlInfo.host ?: ""

        if (!jsEngine.isAnalyzeReportDisabled()) {
            val source = jsEngine.source
            // The item type depends on the concrete subclass. Any other subclass sends an empty
            // string.
            val type =  when(this@AbsAnalyzer){
                is SiteAnalyzer -> "fore_analyze"
                is BackgroundAnalyzer-> "back_analyze"
                else -> ""
            }
            val bigdata = mutableMapOf(
                "item_status"  to "check_start",
                "item_name"    to "$host",
                "item_src"    to "${urlInfo.url}",
                "vid_time"     to startTime,
                "item_type"    to type,
            )
            // Entries of the source override the defaults above
            if (source.isNotEmpty()) {
                for (key in source.keys) {
                    // Values pass through toString, so a null value becomes the text "null". For
                    // example, a source entry item_type=x replaces the subclass type set above.
                    bigdata[key] = source[key].toString()
                }
            }
            PublishHostLocator.getHostBuilder("video_analyze").putAll(bigdata).send()
        }


        // checkUrl runs from the Main context here and switches to IO only for its request.
        val checkData = checkUrl(urlInfo,startTime)
        if (checkData != null) {
            // Store the checkType
            VideoReporter.checkType = checkData.checkType

            // Set custom UA if provided
            if (!TextUtils.isEmpty(checkData.ua)) {
                // The user agent is changed only when the check supplies a non-empty one.
                // Otherwise the WebView keeps its current string.
                webView.settings.userAgentString = checkData.ua
            }

            val scriptString = requestScript(context, checkData, urlInfo)
            if (scriptString != null) {
                // A script reaches this point only after dataPrefix was found non-empty while
                // loading it, either now or when it was first cached. The prefix is evaluated
                // first, then the script, then the vid_mate_check() call.
                evaluateJs(webView, "javascript:" + PdataFileNamer.dataPrefix)
                evaluateJs(webView, "javascript:$scriptString")

                AppJoint.service(AnalyticsService::class.java)
                    .track("check_can_download", mapOf("url" to urlInfo.url))

                evaluateJs(webView, "javascript:vid_mate_check();")
                if (!jsEngine.isVideoReportDisabled())
                    VideoReporter.instance.reportEndScript(this@AbsAnalyzer, host, urlInfo, startTime, true, jsEngine.source)
                listener?.onCheckDataFinished()
                return@withContext
            }
            // The check passed but no script could be loaded or the type is unsupported. This is
            // reported as a failed end of script.
            if (!jsEngine.isVideoReportDisabled())
                VideoReporter.instance.reportEndScript(this@AbsAnalyzer, host, urlInfo, startTime, false, jsEngine.source)
            listener?.onCheckDataFailure()
            return@withContext
        }
        // No check data, because of a missing host or a failed check request, ends in the same
        // failure path.
        if (!jsEngine.isVideoReportDisabled())
            VideoReporter.instance.reportEndScript(this@AbsAnalyzer, host, urlInfo, startTime, false, jsEngine.source)
        listener?.onCheckDataFailure()
        return@withContext
    }

    fun evaluateJs(webView: WebView, js: String) {
        // On KitKat and later, code with the javascript: prefix goes to evaluateJavascript with no
        // result callback. Anything else, or any older device, goes through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && js.startsWith("javascript:")) {
            webView.evaluateJavascript(js, null)
        } else {
            webView.loadUrl(js)
        }
    }

    /**
     * Loads and decodes the analysis script for the given checkData from local files.
     * Uses an LRU cache to avoid repeated decoding.
     */
    suspend fun requestScript(context: Context, checkData: JsCheckData, urlInfo: UrlInfo): String? {
        val host = urlInfo.host ?: ""
        val startTime = ScriptHelper.instance.getLastUpdateTime(context).toString()

        // An unsupported check type returns before the BEFORE_REQUEST_SCRIPT step, the cache or
        // any file access.
        if (!checkData.support) {
            com.didiglobal.booster.instrument.c.logDebug(
                "AbsAnalyzer",
                "not support checktype=${checkData.checkType}"
            )
            if (!jsEngine.isRequestReportDisabled())
                VideoReporter.instance.reportRequestScript(this@AbsAnalyzer, host, urlInfo, "not_support", startTime, checkData.checkType, jsEngine.source)
            return null
        }

        com.didiglobal.booster.instrument.c.logInfo("jscript", "before suspend")
        val startSuspendTime = SystemClock.elapsedRealtime()

        // The step runs only if one is registered for this stage, and the time spent in it is
        // logged.
        checkerMap[ParseStage.BEFORE_REQUEST_SCRIPT]?.execute()
        com.didiglobal.booster.instrument.c.logInfo("jscript", "after suspend = ${SystemClock.elapsedRealtime() - startSuspendTime} ms")

        // 从缓存获取脚本
        val cached = jsCache.get(checkData.checkType)
        // An empty cached string counts as a miss, so the file is read again.
        if (!cached.isNullOrEmpty()) {
            AppJoint.service(AnalyticsService::class.java)
                .track("get_analyze_script", mapOf("type" to checkData.checkType, "result" to "cache_suc"))
            if (!jsEngine.isRequestReportDisabled())
                VideoReporter.instance.reportRequestScript(this@AbsAnalyzer, host, urlInfo, "cache_suc", startTime, checkData.checkType, jsEngine.source)
            return cached
        }

        // 获取本地脚本
        val loadedScript = withContext(Dispatchers.IO) {
            // The file name is built from the check type. For example, check type abc reads
            // script_abc.
            val dataFileName = "script_" + checkData.checkType
            val dataFile = PdataFileNamer.getDataFile(context, dataFileName)

            var script: String? = null
            if (dataFile.exists()) {
                // The shared prefix is read from script_base and decoded only while it is still
                // empty, so later calls reuse it.
                if (TextUtils.isEmpty(PdataFileNamer.dataPrefix)) {
                    val baseFile = PdataFileNamer.getDataFile(context, "script_base")
                    if (baseFile.exists()) {
                        val baseStr = FileUtil.readFile(baseFile)
                        PdataFileNamer.dataPrefix = StringCipher.xorDecode(baseStr)
                    }
                }
                // Without a prefix, nothing is read even if the script file exists, and the result
                // is null.
                if (!TextUtils.isEmpty(PdataFileNamer.dataPrefix)) {
                    val str = FileUtil.readFile(dataFile)
                    script = StringCipher.xorDecode(str)
                }
            }
            script
        }

        if (!loadedScript.isNullOrEmpty()) {
            // Only non-empty scripts are cached, so a failed load is retried on the next request.
            jsCache.put(checkData.checkType, loadedScript)
            AppJoint.service(AnalyticsService::class.java)
                .track("get_analyze_script", mapOf("type" to checkData.checkType, "result" to "suc"))
            if (!jsEngine.isRequestReportDisabled())
                VideoReporter.instance.reportRequestScript(this@AbsAnalyzer, host, urlInfo, "suc", startTime, checkData.checkType, jsEngine.source)
            return loadedScript
        } else {
            AppJoint.service(AnalyticsService::class.java)
                .track("get_analyze_script", mapOf("type" to checkData.checkType, "result" to "fail"))
            if (!jsEngine.isRequestReportDisabled())
                VideoReporter.instance.reportRequestScript(this@AbsAnalyzer, host, urlInfo, "fail", startTime, checkData.checkType, jsEngine.source)
            return null
        }
    }

    /**
     * Sizes are counted in characters, so the cache holds scripts totalling at most 204800
     * characters before evicting the least recently used. A single script longer than that is
     * evicted right after being put.
     */
    val jsCache = object : LruCache<String, String>(200 * 1024) {
        override fun sizeOf(key: String, value: String): Int = value.length
    }

    fun stripScheme(url: String): String {
        return when {
            url.startsWith("https", true) -> url.substring("https".length)
            url.startsWith("http", true) -> url.substring("http".length)
            else -> url
        }
    }

}
