/*
 * Holds one shared OkHttp client and a cached User-Agent string; getHttpClient throws until
 * initialized is true, then requires httpClient to be non-null.
 */
package com.galrifen.dl.stream

import okhttp3.OkHttpClient

object HttpClientHolder {
    @JvmField
    var initialized = false
    @JvmField
    var httpClient: OkHttpClient? = null
    @JvmField
    var userAgent: String? = null

    fun getHttpClient() : OkHttpClient {
        if (!HttpClientHolder.initialized)
            throw IllegalStateException("Please init first!!!")
        return httpClient!!
    }
}
