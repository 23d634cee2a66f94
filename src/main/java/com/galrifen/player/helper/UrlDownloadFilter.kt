/*
 * Decides whether a URL may be downloaded, using remote config under "buss"/"download". The checks
 * run in this order: the "switch" value, the scheme, the host, a black list, .m3u8 URLs, and then
 * the switch mode. Any switch value other than "all" or "white_list" denies the download.
 */
package com.galrifen.player.helper

import android.net.Uri
import com.google.gson.reflect.TypeToken
import com.galrifen.recg.RemoteConfig

fun matchesAnyPattern(host: String, patterns: List<String>?): Boolean {
    if (patterns == null) return false
    // Matching is by substring, so a pattern matches any host that contains it; a null or empty
    // list matches nothing.
    return patterns.any { pattern ->
        host.contains(pattern)
    }
}

fun isDownloadAllowed(url: String): Boolean {
    val switch = RemoteConfig.getConfig("buss", "download").getString("switch", "all")
    if (switch == "none") return false

    val uri = try {
        Uri.parse(url)
    } catch (e: Exception) {
        return false
    }
    val scheme = uri.scheme

    // Any scheme that contains "http" passes, so https is accepted too.
    if (scheme == null || !scheme.contains("http")) return false

    val host = uri.host ?: return false
    if (matchesAnyPattern(host, RemoteConfig.getConfig("buss", "download").getObjectOfType("black_list", object : TypeToken<List<String>>() {}.type, null))) return false

    if (url.contains(".m3u8")) return false

    if (switch == "all") return true

    if (switch == "white_list") {
        if (matchesAnyPattern(host, RemoteConfig.getConfig("buss", "download").getObjectOfType("white_list", object : TypeToken<List<String>>() {}.type, null))) return true
    }

    return false
}
