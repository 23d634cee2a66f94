package com.galrifen.dl.hls

import com.galrifen.dl.stream.HttpClientHolder
import okhttp3.HttpUrl
import okhttp3.Request
import java.util.Locale

/**
 * Fetches and parses HLS playlists: a master playlist is followed to its first variant, and its
 * audio rendition (EXT-X-MEDIA TYPE=AUDIO) is parsed into audioInfo.
 */
object HlsUtils {
    class Segment(val uri: String?)

    class Playlist(
        val isValid: Boolean,
        val segments: List<Segment> = emptyList(),
        val keyMethod: String? = null,
        val keyUri: String? = null,
        val keyIv: String? = null,
        val audioInfo: Playlist? = null
    ) {
        val hasKey: Boolean get() = keyMethod != null && keyMethod != "NONE" && keyUri != null
        /** The open-result processor's gate for a playlist's segments: every valid playlist, with or without a key. */
        val isEncrypted: Boolean get() = isValid
    }

    fun isM3u8(url: String?, contentType: String?): Boolean {
        val type = contentType?.lowercase(Locale.getDefault()) ?: ""
        if (HlsTags.playlistMimeTypes.any { type.contains(it.lowercase(Locale.getDefault())) }) {
            return true
        }
        return url?.substringBefore('?')?.lowercase(Locale.getDefault())?.endsWith(".m3u8") == true
    }

    fun isHls(url: String?, mimeType: String?): Boolean = isM3u8(url, mimeType)

    fun fetchPlaylist(url: String, headers: Map<String, String>?, retryCount: Int): Playlist =
        parsePlaylist(url, headers, retryCount)

    fun parsePlaylist(url: String?, headers: Map<String, String>?, retryCount: Int): Playlist {
        if (url.isNullOrEmpty()) return Playlist(false)
        val text = fetchText(url, headers, retryCount) ?: return Playlist(false)
        val lines = text.lines().map { it.trim() }.filter { it.isNotEmpty() }
        if (lines.firstOrNull() != "#EXTM3U") return Playlist(false)
        val variantIndex = lines.indexOfFirst { it.startsWith("#EXT-X-STREAM-INF") }
        if (variantIndex >= 0) {
            val variant = lines.drop(variantIndex + 1).firstOrNull { !it.startsWith("#") } ?: return Playlist(false)
            val audio = lines.firstOrNull { it.startsWith("#EXT-X-MEDIA") && it.contains("TYPE=AUDIO") }
                ?.let { group(HlsTags.uriPattern, it) }
                ?.let { parsePlaylist(resolve(url, it), headers, retryCount) }
            val main = parsePlaylist(resolve(url, variant), headers, retryCount)
            return Playlist(main.isValid, main.segments, main.keyMethod, main.keyUri, main.keyIv, audio)
        }
        var method: String? = null
        var keyUri: String? = null
        var iv: String? = null
        val segments = ArrayList<Segment>()
        for (line in lines) {
            if (line.startsWith("#EXT-X-KEY")) {
                method = group(HlsTags.methodPattern, line)
                keyUri = group(HlsTags.uriPattern, line)?.let { resolve(url, it) }
                iv = group(HlsTags.ivPattern, line)
            } else if (!line.startsWith("#")) {
                segments.add(Segment(resolve(url, line)))
            }
        }
        return Playlist(segments.isNotEmpty(), segments, method, keyUri, iv)
    }

    private fun group(pattern: java.util.regex.Pattern, line: String): String? =
        pattern.matcher(line).let { if (it.find()) it.group(1) else null }

    private fun resolve(base: String, ref: String): String =
        HttpUrl.parse(base)?.resolve(ref)?.toString() ?: ref

    private fun fetchText(url: String, headers: Map<String, String>?, retryCount: Int): String? {
        repeat(retryCount + 1) {
            try {
                val builder = Request.Builder().url(url)
                headers?.forEach { (k, v) -> builder.header(k, v) }
                HttpClientHolder.getHttpClient().newCall(builder.build()).execute().use { response ->
                    if (response.isSuccessful) return response.body()?.string()
                }
            } catch (e: java.io.IOException) {
            }
        }
        return null
    }
}
