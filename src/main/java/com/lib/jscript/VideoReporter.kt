/*
 * Builds analytics events for the video analysis flow and sends each under the code video_analyze.
 * Each report method fills a fresh string map with fixed fields (step name in item_status, site,
 * source URL, time, and analyzer kind from analyzerType). It then merges the caller's source map
 * over those fields and hands the result to publish. Some steps take their check type as an
 * argument, while others read the shared checkType field, so that field must be set before those
 * calls.
 */
package com.lib.jscript

import android.net.Uri
import com.galrifen.bwsr.parse.analyzer.AbsAnalyzer
import com.galrifen.bwsr.parse.analyzer.BackgroundAnalyzer
import com.galrifen.bwsr.parse.analyzer.SiteAnalyzer
import com.galrifen.bwsr.pojo.UrlInfo
import com.galrifen.feature.base.publish.PublishHostLocator

object VideoReporter {
    /**
     * Yields the object itself, since there is only one instance.
     */
    val instance get() = this
    /**
     * Read by reportEndScript, reportVideoInfoStart, reportEndSupport and reportVideoInfoEnd; as a
     * single global var, the last value assigned applies to every later report that reads it.
     */
    @JvmField
    var checkType = ""
    /**
     * Copies every entry of source into target, overwriting keys already present; because each
     * report calls this after setting its fixed fields, a source key such as item_status replaces
     * the built-in value.
     */
    fun copyMap(source: Map<String, String>, target: MutableMap<String, String>) {
        if (!source.isEmpty()) {
            for (key in source.keys) {
                target[key] = source[key].toString()
            }
        }
    }

    /**
     * Reports the check_url step; check_type comes from the checkTYpe argument, not the shared
     * field.
     */
    fun reportVideoCheck(
        absAnalyzer: AbsAnalyzer,
        host: String,
        url: UrlInfo,
        result: String,
        time: String,
        checkTYpe: String,
        source: Map<String, String>
    ) {
        val data = mutableMapOf<String, String>()
        data["item_status"] = "check_url"
        data["item_name"] = host
        data["item_src"] = url.url
        data["result"] = result
        data["vid_time"] = time
        data["item_type"] = analyzerType(absAnalyzer)
        data["check_type"] = checkTYpe
        copyMap(source, data)
        publish("video_analyze", data)
    }

    /**
     * 上报脚本判断结果
     */
    fun reportEndScript(
        absAnalyzer: AbsAnalyzer, host: String, url: UrlInfo, time: String,
        success: Boolean, source: Map<String, String>
    ) {
        val data = mutableMapOf<String, String>()
        data["item_status"] = "end_script"
        data["item_name"] = host
        data["item_src"] = url.url
        data["vid_time"] = time
        data["item_type"] = analyzerType(absAnalyzer)
        data["result"] = if (success) "suc" else "fail"
        data["check_type"] = checkType
        copyMap(source, data)
        publish("video_analyze", data)
    }

    /**
     * SiteAnalyzer is tested first, so an analyzer matching both types reports fore_analyze; any
     * other kind yields an empty string.
     */
    fun analyzerType(analyzer: AbsAnalyzer): String {
        return if (analyzer is SiteAnalyzer) {
            "fore_analyze"
        } else if (analyzer is BackgroundAnalyzer) {
            "back_analyze"
        } else {
            ""
        }
    }

    /**
     * Reports the launch step with no result and no check_type key.
     */
    fun reportLaunch(
        absAnalyzer: AbsAnalyzer,
        host: String,
        url: UrlInfo,
        time: String,

        source: Map<String, String>
    ) {
        val data = mutableMapOf<String, String>()
        data["item_status"] = "launch"
        data["item_name"] = host
        data["item_src"] = url.url
        data["vid_time"] = time
        data["item_type"] = analyzerType(absAnalyzer)
        copyMap(source, data)
        publish("video_analyze", data)
    }

    /**
     * Passes the whole map to the builder for this event code and sends it in one chained call.
     */
    fun publish(code: String, map: Map<String, String>) {
        PublishHostLocator.getHostBuilder(code).putAll(map).send()
    }

    /**
     * 获取视频信息
     */
    fun reportVideoInfoStart(
        absAnalyzer: AbsAnalyzer,
        url: String,
        time: String,

        source: Map<String, String>
    ) {
        val data = mutableMapOf<String, String>()
        data["item_status"] = "start_video_info"
        var name: String? = null
        // A URL with no host, or one whose parsing throws, leaves item_name as an empty string.
        try {
            name = Uri.parse(url).host
        } catch (ex: Exception) {
        }
        data["item_name"] = name ?: ""
        data["item_src"] = url
        data["vid_time"] = time
        data["item_type"] = analyzerType(absAnalyzer)
        data["check_type"] = checkType
        copyMap(source, data)
        publish("video_analyze", data)

    }

    fun reportEndSupport(
        absAnalyzer: AbsAnalyzer, host: String,
        url: UrlInfo,
        time: String,
        supported: Boolean,
        source: Map<String, String>
    ) {
        val data = mutableMapOf<String, String>()
        data["item_status"] = "end_support"
        data["item_name"] = host
        data["item_src"] = url.url
        data["vid_time"] = time
        data["result"] = if (supported) "support" else "unsupport"
        data["item_type"] = analyzerType(absAnalyzer)
        data["check_type"] = checkType
        copyMap(source, data)
        publish("video_analyze", data)

    }

    fun reportVideoInfoEnd(
        absAnalyzer: AbsAnalyzer,
        url: String,
        time: String,
        startTime: Long,
        success: Boolean,
        source: Map<String, String>,
        message: String? = null
    ) {
        val data = mutableMapOf<String, String>()
        data["item_status"] = "end_video_info"
        var name: String? = null
        try {
            name = Uri.parse(url).host
        } catch (ex: Exception) {
        }
        data["item_name"] = name ?: ""
        data["item_src"] = url
        data["vid_time"] = time
        // Elapsed milliseconds from startTime to this call: a startTime 2500 ms earlier gives
        // wait_time "2500".
        data["wait_time"] = (System.currentTimeMillis() - startTime).toString()
        data["item_type"] = analyzerType(absAnalyzer)
        data["result"] = if (success) "suc" else "fail"
        data["check_type"] = checkType
        // Null and empty messages both become an empty error_msg, so the key is always present.
        data["error_msg"] = if (message.isNullOrEmpty()) "" else message
        copyMap(source, data)
        publish("video_analyze", data)
    }

    /**
     * Unlike the step reports, this sends only life_cycle, msg and item_type, with no item_status
     * and no caller source map.
     */
    fun reportLifeCycle(absAnalyzer: AbsAnalyzer, lifeCycleName: String, msg: String) {
        val data = mutableMapOf<String, String>()
        data["life_cycle"] = lifeCycleName
        data["msg"] = msg
        data["item_type"] = analyzerType(absAnalyzer)
        publish("video_analyze", data)
    }

    /**
     * Same layout as reportVideoCheck but with item_status request_script; check_type again comes
     * from the argument.
     */
    fun reportRequestScript(
        absAnalyzer: AbsAnalyzer,
        host: String,
        url: UrlInfo,
        result: String,
        time: String,
        checkTYpe: String,
        source: Map<String, String>
    ) {
        val data = mutableMapOf<String, String>()
        data["item_status"] = "request_script"
        data["item_name"] = host
        data["item_src"] = url.url
        data["result"] = result
        data["vid_time"] = time
        data["item_type"] = analyzerType(absAnalyzer)
        data["check_type"] = checkTYpe
        copyMap(source, data)
        publish("video_analyze", data)
    }

}
