package com.galrifen.subt.datasource

import com.galrifen.subt.language.SubLanguage
import com.galrifen.subt.model.OSubtitle
import com.galrifen.subt.rpc.RpcClient
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The "rest" source: the OpenSubtitles REST search, which answers a JSON list. The callback runs on the main
 * thread; any failure (network, status, body) reports an empty list and false.
 */
object OpenSubtitleDataSource : SubtitleDataSource {

    /** The REST search endpoint; the host setting (system property api.host) points it at `<api.host>/search`. */
    @JvmField
    var baseUrl = System.getProperty("api.host")?.let { "$it/search" } ?: "https://rest.opensubtitles.org/search"

    override fun fetchSubtitles(hash: String, languages: List<SubLanguage>, callback: (List<OSubtitle>, Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val subtitles = withContext(Dispatchers.IO) { search(hash, languages) }
            callback(subtitles ?: emptyList(), subtitles != null)
        }
    }

    private fun search(query: String, languages: List<SubLanguage>): List<OSubtitle>? {
        var connection: HttpURLConnection? = null
        return try {
            val url = "$baseUrl/query-${URLEncoder.encode(query.lowercase(), "UTF-8")}" +
                    "/sublanguageid-${languages.joinToString(",") { it.idSubLanguage }}"
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.setRequestProperty("X-User-Agent", RpcClient.USER_AGENT)
            if (connection.responseCode != 200) return null
            connection.inputStream.reader().use {
                Gson().fromJson<List<OSubtitle>>(it, object : TypeToken<List<OSubtitle>>() {}.type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } finally {
            connection?.disconnect()
        }
    }
}
