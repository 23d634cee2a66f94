/*
 * Re-resolves expired download links and retries once. interceptTask first swaps in any cached
 * replacement for the URL and sends the request, returning the response unless it is a 4xx other
 * than 416. For such a failure it takes page_url and parse_fid from the task, or from the current
 * proxied play item when no task is given. It then resolves the page through AnalyzeHelper and
 * caches the URL of the file whose fid matches. A retry that is not 4xx replaces the first
 * response; otherwise both caches drop the entry and the first response is returned.
 */
package com.galrifen.player.common

import com.didiglobal.booster.instrument.c
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.dl.publish.TaskParamInterceptor
import com.galrifen.player.helper.AnalyzeHelper
import com.galrifen.player.audiohost.DownloadWhilePlayImpl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.RealConnection
import okhttp3.internal.http.RealInterceptorChain

class DownloadHttpInterceptor : TaskParamInterceptor() {

    private object CacheMapFactory : () -> HashMap<String, String> {
        override fun invoke(): HashMap<String, String> = hashMapOf()
    }

    /**
     * Maps an original request URL to its resolved replacement; in this class every read and write
     * is done inside synchronized(this).
     */
    val linkCache: HashMap<String, String> by lazy(CacheMapFactory)

    override fun interceptTask(chain: Interceptor.Chain?, taskInfo: TaskInfo?): Response {
        // Any other Chain type makes this cast throw ClassCastException; the concrete type is
        // needed for the three-argument proceed below.
        val realChain = chain as RealInterceptorChain
        val url = realChain.request().url().toString()
        val cachedUrl = synchronized(this) { linkCache[url] }
        var teadRequest: Request = realChain.request()
        if (cachedUrl != null) {
            teadRequest = teadRequest.newBuilder().url(cachedUrl).build()
        }
        val response = realChain.proceed(teadRequest)
        // Example: 200 or 500 returns at once, and so does 416; 403 or 404 goes on to re-resolve.
        if (response.code() !in 400..499 || response.code() == 416)
            return response

        c.logDebug("DownloadHttpInterceptorImpl",
            "found link expired! code=${response.code()}, url=$url")

        val newUrl: String? = synchronized(this) {
            // Checking again inside the lock lets a thread that waited while another resolved the
            // same URL reuse that result.
            if (linkCache.containsKey(url)) {
                c.logInfo("DownloadHttpInterceptorImpl", "analyze use cache!")
                linkCache[url]
            } else {
                var pageUrl: String? = null
                var parseFid: String? = null
                taskInfo?.let {
                    pageUrl = it.extInfoMap?.get("page_url")
                    parseFid = it.extInfoMap?.get("parse_fid")
                    c.logInfo("DownloadHttpInterceptorImpl",
                        "data from taskInfo!pageUrl=$pageUrl,parseFid=$parseFid")
                } ?: run {
                    DownloadWhilePlayImpl.curProxyPlayVideoInfo?.let {
                        if (it.getFilePath() == url) {
                            pageUrl = it.getPageUrl()
                            parseFid =
                                it.videoInfo.getExtMapInfo()["key_ext_parseFid"] as String?
                            c.logInfo("DownloadHttpInterceptorImpl",
                                "data from current play data!pageUrl=$pageUrl,parseFid=$parseFid")
                        }
                    }
                }
                var newUrl: String? = null
                when {
                    pageUrl.isNullOrEmpty() -> c.logInfo("DownloadHttpInterceptorImpl",
                        "page url is empty!")
                    parseFid.isNullOrEmpty() -> c.logInfo("DownloadHttpInterceptorImpl",
                        "parseFid is empty!")
                    else -> {
                        // This synchronous call runs while the interceptor's lock is held, so
                        // other failing requests wait for it in turn.
                        val analyzeResponse = try {
                            AnalyzeHelper.syncAnalyze(pageUrl!!, "http_interceptor")
                        } catch (e: Exception) {
                            c.logError("DownloadHttpInterceptorImpl",
                                "syncAnalyzeBG error, $e")
                            null
                        }
                        analyzeResponse?.files?.firstOrNull { it.fid == parseFid }
                            ?.let { foundAnalyzeFileData ->
                                c.logInfo("DownloadHttpInterceptorImpl",
                                    "found new url! url=${foundAnalyzeFileData.url}")
                                // A null url makes return@let skip both the cache write and the
                                // assignment, leaving newUrl null.
                                linkCache[url] = foundAnalyzeFileData.url ?: return@let
                                newUrl = foundAnalyzeFileData.url
                            }
                    }
                }
                newUrl
            }
        }
        c.logDebug("DownloadHttpInterceptorImpl", "analyze result: url=$newUrl")

        if (newUrl != null) {
            teadRequest = teadRequest.newBuilder().url(newUrl).build()
            val retryResp = realChain.proceed(
                teadRequest,
                realChain.transmitter(),
                realChain.exchange()
            )
            // Unlike the first check, a 416 here also counts as a failure.
            if (retryResp.code() !in 400..499) {
                response.close()
                return retryResp
            } else {
                retryResp.close()
                // Dropping the entry here and in AnalyzeHelper's cache makes the next failure for
                // this URL resolve from scratch.
                synchronized(this) { linkCache.remove(url) }
                synchronized(AnalyzeHelper) {
                    AnalyzeHelper.evictExpiredCache()
                    AnalyzeHelper.cache.remove(url)
                }
            }
        }
        return response
    }
}
