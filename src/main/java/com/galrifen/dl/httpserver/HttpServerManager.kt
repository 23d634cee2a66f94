package com.galrifen.dl.httpserver

import com.galrifen.dl.http.RequestHandler
import com.galrifen.dl.model.SpeedLimiter
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.UrlProxyParam

/**
 * The local HTTP proxy's bookkeeping: proxy URLs come from LocalHttpProxy; a proxy URL given a speed limit
 * gets one SpeedLimiter, which every request for that URL reads through while it is registered.
 */
internal object HttpServerManager {
    val limiters = HashMap<String, SpeedLimiter>()
    private val requests = HashMap<RequestHandler, SpeedLimiter>()

    val serverCache get() = LocalHttpProxy.serverCache

    fun createProxyUrl(downloadUrl: DownloadUrl, urlProxyParam: UrlProxyParam?): String = LocalHttpProxy.getProxyUrl(downloadUrl, urlProxyParam)

    @Synchronized fun setSpeedLimit(proxyUrl: String, bytesPerSec: Long) {
        if (bytesPerSec > 0) limiters.getOrPut(proxyUrl) { SpeedLimiter() }.apply { bytesLimit = bytesPerSec; pause() }
        else limiters.remove(proxyUrl)
    }

    /** The limiter of the proxy URL that the request asks for, or null when that URL has no limit. */
    @Synchronized fun registerRequest(handler: RequestHandler): SpeedLimiter? {
        val uri = handler.request.status.uri ?: return null
        val limiter = limiters.entries.firstOrNull { it.key.endsWith(uri) }?.value ?: return null
        requests[handler] = limiter
        return limiter
    }

    @Synchronized fun unregisterRequest(handler: RequestHandler) {
        requests.remove(handler)
    }
}
