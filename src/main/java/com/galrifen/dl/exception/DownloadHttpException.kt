/*
 * Records the request type, HTTP status and URL of a failed download request. Every constructor
 * sets all three fields, and describe() joins them into one line.
 */
package com.galrifen.dl.exception

import java.net.HttpURLConnection

class DownloadHttpException : DownloadException {

    val url: String
    val type: String
    val httpCode: Int

    constructor(type: String, httpCode: Int, url: String, message: String) : super(message) {
        this.url = url
        this.type = type
        this.httpCode = httpCode
    }

    constructor(type: String, httpCode: Int, url: String, message: String, cause: Throwable) : super(
        message,
        cause
    ) {
        this.url = url
        this.type = type
        this.httpCode = httpCode
    }

    constructor(type: String, httpCode: Int, url: String, cause: Throwable) : super(cause) {
        this.url = url
        this.type = type
        this.httpCode = httpCode
    }

    override fun describe(): String {
        return "url=$url,type=$type,httpCode=$httpCode"
    }

    /**
     * 判断是否为永久客户端错误 (4xx)。
     * 大多数 4xx 错误表示请求本身有问题，重试通常无用（如 403 禁止, 404 未找到）。
     * 注意：408 (请求超时) 通常应该重试。
     */
    fun isPermanentClientError(): Boolean {
        // Statuses outside 400 to 499, such as 500 or 503, give false here, so they are never
        // classed as permanent.
        return httpCode in 400..499 &&
                httpCode != HttpURLConnection.HTTP_CLIENT_TIMEOUT // 408
    }
}
