package com.galrifen.subt.datasource

import com.galrifen.subt.language.SubLanguage
import com.galrifen.subt.model.OSubtitle
import com.galrifen.subt.rpc.RpcRequest
import com.galrifen.subt.rpc.SubtitleSearcher
import java.net.MalformedURLException

/**
 * The "rpc" source: an OpenSubtitles XML-RPC search, run by subt.rpc.SubtitleSearcher's task. The callback runs
 * on the main thread.
 */
object RpcSubtitleDataSource : SubtitleDataSource {

    override fun fetchSubtitles(hash: String, languages: List<SubLanguage>, callback: (List<OSubtitle>, Boolean) -> Unit) {
        val searcher = try {
            SubtitleSearcher { result ->
                val subtitles = result?.subtitles
                callback(subtitles ?: emptyList(), subtitles != null && result?.status?.isSuccess == true)
            }
        } catch (e: MalformedURLException) {
            e.printStackTrace()
            callback(emptyList(), false)
            return
        }
        searcher.language = languages.joinToString(",") { it.idSubLanguage }
        searcher.query = RpcRequest(hash)
        searcher.searchTask = searcher.SearchTask().execute()
    }
}
