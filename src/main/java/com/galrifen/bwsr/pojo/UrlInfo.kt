/*
 * Wraps a url string and parses its host again on each access. It gives null when parsing throws
 * or the url has no host.
 */
package com.galrifen.bwsr.pojo

import android.net.Uri

class UrlInfo(val url: String) {

    val host: String? get() {
        var host: String? = null
        try {
            host = Uri.parse(url).host
        } catch (e: Exception) {
            // ignore
        }
        return host
    }

}
