/*
 * Builds an ordered list of subtitle sources from remote config, loads the supported languages
 * from an app asset and searches the sources one after another. The language list is cached in
 * SubLanguages, so the asset is parsed only while that cache is empty. The search starts at a
 * given source index and, after each failure, calls itself with the next index. It stops at the
 * first source that succeeds or after the last one, and reports one result event either way.
 */
package com.galrifen.subt.publish

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig
import com.galrifen.subt.datasource.OpenSubtitleDataSource
import com.galrifen.subt.datasource.RpcSubtitleDataSource
import com.galrifen.subt.datasource.SubtitleDataSource
import com.galrifen.subt.language.SubLanguage
import com.galrifen.subt.language.SubLanguageListToken
import com.galrifen.subt.language.SubLanguages
import com.galrifen.subt.model.OSubtitle
import com.google.gson.Gson
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SubtitleSearcher {

    /**
     * searchFrom tries the sources in this list's order. The list is filled once, in init.
     */
    val subtitleSources = ArrayList<SubtitleDataSource>()

    init {
        val defaultSources = listOf("rest", "rpc")
        // Checks that RemoteConfig has a context before any config is read, so RemoteConfig must
        // be set up before this object is first used.
        FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
        val dataSourceList = RemoteConfig.getConfig("player_ui", "subtitle").getObjectOfType(
                "data_source_list",
                object : TypeToken<List<String>>() {}.type,
                defaultSources
        ) as List<String>?
        // Fall back to the built-in source order when the remote config has no list
        (dataSourceList ?: defaultSources).forEach {
            // Unknown names are skipped, and a name listed twice adds its source twice. For
            // example, ["rpc","rest"] tries the RPC source first.
            when (it) {
                "rest" -> subtitleSources.add(OpenSubtitleDataSource)
                "rpc" -> subtitleSources.add(RpcSubtitleDataSource)
            }
        }
    }

    @JvmStatic
    fun loadSupportLanguages(cxt: Context, callBack: (List<SubLanguage>) -> Unit) {
        // The asset is read on the IO dispatcher, and the callback always runs on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            val languages = withContext(Dispatchers.IO) {
                // An empty cache triggers a read. If the parsed list is also empty, the asset is
                // read again on the next call.
                if (SubLanguages.languages.isEmpty()) {
                    val gson = Gson()
                    var sb: String? = null
                    try {
                        val languageFile = cxt.resources.assets.open("subtitle_language")
                        val inputStream = InputStreamReader(languageFile)
                        val bufferedReader = BufferedReader(inputStream)
                        var line = bufferedReader.readLine()
                        // Lines are joined without separators, which the JSON content does not
                        // need.
                        sb = ""
                        while (line != null) {
                            sb += line
                            line = bufferedReader.readLine()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // After a read failure, Gson gets null instead of partial text.
                        sb = null
                    }
                    SubLanguages.languages = gson.fromJson<List<SubLanguage>>(sb,
                            SubLanguageListToken().type)
                }
                SubLanguages.languages
            }
            callBack(languages)
        }
    }


    @Suppress("NAME_SHADOWING")
    fun searchFrom(url: String, language: List<SubLanguage>, index: Int, callBack: (List<OSubtitle>, Boolean) -> Unit) {
        // Past the last source, one failure is reported for the whole search, and the caller gets
        // an empty list with false.
        if (index >= subtitleSources.size) {
            PublishHostLocator.getHostBuilder("open_subtitle_request")
                    .put("act", "search_result")
                    .put("state", "fail")
                    .report()
            callBack(arrayListOf(), false)
            return
        }

        // The next source is tried only after this source reports failure in its callback. With
        // [rest, rpc], a failing rest moves to index 1, and a failing rpc ends the search at index
        // 2.
        subtitleSources[index].fetchSubtitles(url, language) { srl, isSuc ->
            if (isSuc) {
                PublishHostLocator.getHostBuilder("open_subtitle_request")
                        .put("act", "search_result")
                        .put("state", "suc")
                        .report()
                // On the first success the remaining sources are never asked.
                callBack(srl, isSuc)
            } else {
                // Try the next data source
                searchFrom(url, language, index + 1, callBack)
            }
        }

    }


}
