/*
 * Acts as one page callback that forwards each event to every registered BrowserPageCallback, in
 * the order they were added. addBiz skips a handler that is already in the list by equality, and
 * getBizList hands out a read-only view of the live list. isLoading is true as soon as one handler
 * reports loading, and false when none do or the list is empty.
 */
package com.galrifen.bwsr.helper

import android.os.Bundle
import android.view.View
import com.galrifen.bwsr.page.BrowserFragment
import com.galrifen.bwsr.pojo.VideoParseInfo
import com.galrifen.bwsr.publish.BrowserEventListener
import com.galrifen.bwsr.publish.BrowserPageCallback
import com.galrifen.bwsr.view.BrowserWebView
import java.util.Collections

class BizDispatcher : BrowserPageCallback, BrowserEventListener {

    /**
     * Registration order is the dispatch order for every forwarded event.
     */
    internal val bizList = mutableListOf<BrowserPageCallback>()

    override fun onVideoParsed(videoParseInfo: VideoParseInfo) {
        bizList.forEach {
            it.onVideoParsed(videoParseInfo)
        }
    }

    override fun onPageReset() {
        bizList.forEach {
            it.onPageReset()
        }
    }

    override fun onToolbarAttached(view: View) {
        bizList.forEach {
            it.onToolbarAttached(view)
        }
    }

    override fun onProgressChanged(progress: Int, done: Boolean) {
        bizList.forEach {
            it.onProgressChanged(progress, done)
        }
    }

    override fun isLoading(): Boolean {
        return bizList.any { it.isLoading() }
    }

    override fun onWebViewCreated(webView: BrowserWebView) {
        bizList.forEach {
            it.onWebViewCreated(webView)
        }
    }

    override fun onFragmentReady(fragment: BrowserFragment, bundle: Bundle?) {
        bizList.forEach {
            it.onFragmentReady(fragment, bundle)
        }
    }

    override fun onUrlChanged(source: String) {
        bizList.forEach {
            it.onUrlChanged(source)
        }
    }

    override fun onCustomViewShown(view: View) {
        bizList.forEach {
            it.onCustomViewShown(view)
        }
    }

    override fun onWebViewDestroyed(webView: BrowserWebView) {
        bizList.forEach {
            it.onWebViewDestroyed(webView)
        }
    }

    fun addBiz(biz: BrowserPageCallback) {
        // contains uses equals, so an equal handler added twice is still called only once per
        // event.
        if (bizList.contains(biz)) return
        bizList.add(biz)
    }

    fun getBizList(): List<BrowserPageCallback> {
        // A wrapper, not a copy: later addBiz calls show up in the returned list.
        return Collections.unmodifiableList(bizList)
    }

    /**
     * BrowserPageCallback has no back, leave, feedback or download-state hooks, so no registered biz
     * takes these: a back press goes on to the page, and the rest reach no one.
     */
    fun handleBackPress(): Boolean = false

    fun onLeaveBrowser() {}

    fun openFeedback(from: String) {}

    /** [state] 1: can download, 2: cannot, 3: the check failed. */
    fun updateDownloadState(state: Int, autoAnalyze: Boolean) {}

    /**
     * Handlers stay in the list after they are told to destroy.
     */
    override fun onDestroy() {
        bizList.forEach {
            it.onDestroy()
        }
    }

}
