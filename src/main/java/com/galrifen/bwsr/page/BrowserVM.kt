package com.galrifen.bwsr.page

import android.content.Context
import android.graphics.Bitmap
import android.webkit.WebView
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.c
import com.lib.jscript.VideoReporter
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.bwsr.analyze.ScriptHelper
import com.galrifen.bwsr.db.HistoryDaoImpl
import com.galrifen.bwsr.helper.BrowserDataHelper
import com.galrifen.bwsr.helper.BrowserTabManager
import com.galrifen.bwsr.parse.ParseCheckListener
import com.galrifen.bwsr.parse.VideoAnalyzerImpl
import com.galrifen.bwsr.parse.analyzer.SiteAnalyzer
import com.galrifen.bwsr.pojo.Bookmark
import com.galrifen.bwsr.pojo.BrowserTab
import com.galrifen.bwsr.pojo.History
import com.galrifen.bwsr.pojo.MostVisited
import com.galrifen.bwsr.pojo.UrlInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The browser page's model: page visits, history and bookmark state, and the foreground video analysis. */
class BrowserVM(context: Context) : AndroidViewModel(context) {

    /** null while the page is unchecked, then whether the analyzer found a downloadable video. */
    var canDownload: Boolean? = null
    val foregroundAnalyze = SiteAnalyzer()
    val statisticSource: Map<String, String> get() = foregroundAnalyze.jsEngine.source
    var startTime = 0L
    var logFinished = false
    var lastUrl: String? = null

    fun trimHttp(url: String?): String = foregroundAnalyze.stripScheme(url ?: "")

    fun compareUrl(old: String?, new: String?): Boolean =
        trimHttp(old).substringBefore('#') == trimHttp(new).substringBefore('#')

    fun canShowButton(url: String?): Boolean = !url.isNullOrEmpty() && url != BrowserTab.DEFAULT_URL

    /** Loads [url] in [tab] through the fragment's "event_url_start" handler, or opens a tab for it. */
    fun visit(tab: BrowserTab?, url: String) {
        if (tab == null) {
            BrowserTabManager.addTabWithUrl(url, true)
            return
        }
        tab.url = url
        fireEvent("event_url_start", url)
    }

    suspend fun analyzeFG(url: UrlInfo, view: WebView, context: Context, listener: ParseCheckListener) {
        startTime = System.currentTimeMillis()
        VideoAnalyzerImpl(foregroundAnalyze).analyzeFG(url, view, context, listener)
    }

    fun statisticLaunch(view: WebView) {
        val url = UrlInfo(view.url ?: lastUrl ?: "")
        VideoReporter.reportLaunch(foregroundAnalyze, url.host ?: "", url,
                ScriptHelper.getLastUpdateTime(context).toString(), statisticSource)
    }

    fun handleUrlLoadError(url: String) {
        c.logInfo("BrowserVM", "load error $url")
        if (trimHttp(url) == lastUrl) canDownload = false
    }

    /** Reports the page's end of support when it was never reported. */
    fun log() {
        val url = lastUrl ?: return
        if (!logFinished && !foregroundAnalyze.jsEngine.skipEndSupportReport()) {
            val info = UrlInfo(url)
            VideoReporter.reportEndSupport(foregroundAnalyze, info.host ?: "", info,
                    ScriptHelper.getLastUpdateTime(context).toString(), canDownload ?: false, statisticSource)
        }
    }

    fun saveHistoryAndRecordVisit(url: String) {
        if (url == BrowserTab.DEFAULT_URL) return
        val title = BrowserTabManager.activeTab?.title
        viewModelScope.launch(Dispatchers.IO) {
            val db = BrowserDataHelper.getDatabase()
            (db.historyDao() as HistoryDaoImpl).insertionAdapter
                    .insert(History(addTime = System.currentTimeMillis(), url = url, title = title, logo = null).toEntity())
            val visited = BrowserDataHelper.getMostVisitedByUrl(url)
            BrowserDataHelper.insertMostVisited(visited?.apply { visits++ }
                    ?: MostVisited(url = url, title = title, logo = null, visits = 1))
        }
    }

    fun checkIsBookmark(url: String?) {
        if (url.isNullOrEmpty()) return
        viewModelScope.launch {
            val found = withContext(Dispatchers.IO) { BrowserDataHelper.getBookmarkByUrl(url) } != null
            fireEvent("event_is_bookmark", found)
        }
    }

    fun toggleBookmark(tab: BrowserTab) {
        viewModelScope.launch {
            val added = withContext(Dispatchers.IO) {
                val bookmark = BrowserDataHelper.getBookmarkByUrl(tab.url)
                if (bookmark != null) {
                    BrowserDataHelper.deleteBookmark(bookmark)
                    false
                } else {
                    BrowserDataHelper.insertBookmark(Bookmark(url = tab.url, title = tab.title, logo = tab.favicon))
                }
            }
            fireEvent("event_is_bookmark", added)
        }
    }

    /** Keeps the page title on the active tab; a single-window page keeps nothing. */
    fun setWebTitle(singleWindow: Boolean, title: String) {
        val tab = BrowserTabManager.activeTab ?: return
        if (singleWindow) return
        tab.title = title
        BrowserTabManager.updateTab(tab)
    }

    fun setWebIcon(singleWindow: Boolean, icon: Bitmap) {
        val tab = BrowserTabManager.activeTab ?: return
        if (singleWindow) return
        tab.favicon = icon
        BrowserTabManager.updateTab(tab)
    }
}
