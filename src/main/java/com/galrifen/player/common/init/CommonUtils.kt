package com.galrifen.player.common.init

import android.os.Build
import java.net.URLEncoder

object CommonUtils {
    fun isAndroidQOrLater(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** The ad SDK's request cache key: the url with its params appended as a query. */
    @JvmStatic
    fun buildCacheKey(url: String, params: Map<String, List<String>>): String {
        val query = params.flatMap { (k, vs) -> vs.map { "$k=" + URLEncoder.encode(it, "UTF-8") } }.joinToString("&")
        return if (query.isEmpty()) url else url + (if (url.contains('?')) "&" else "?") + query
    }

    @JvmStatic
    fun <T> checkNotNull(obj: T?, message: String): T = obj ?: throw NullPointerException(message)

    @JvmStatic
    fun isListEmpty(list: List<*>?): Boolean = list == null || list.isEmpty()
}
