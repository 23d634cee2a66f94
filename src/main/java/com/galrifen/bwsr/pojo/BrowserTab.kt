/*
 * Holds one browser tab's url, title, favicon and parent id, and turns it into a DBBrowserTab row.
 * The live WebView is not kept here: it is looked up in BrowserWebViewManager.webViewMap by id, so
 * id must match that map's key for webView, destroyWebView and toEntity to reach it. toEntity
 * saves the WebView's state into a Bundle, marshals it into bytes through a Parcel, and stores
 * those bytes with the other fields.
 */
package com.galrifen.bwsr.pojo

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Message
import android.os.Parcel
import com.didiglobal.booster.instrument.c
import com.galrifen.bwsr.db.entity.DBBrowserTab
import com.galrifen.bwsr.helper.BrowserWebViewManager
import com.galrifen.bwsr.view.BrowserWebView

class BrowserTab(
    var id: Long = 0,
    var url: String = DEFAULT_URL,
    var title: String = DEFAULT_TITLE,
    var favicon: Bitmap? = null,
    var parentId: Long? = null
) {
    companion object {
        var DEFAULT_URL = "about:blank"

        var DEFAULT_TITLE = "blank"
    }

    var webViewState: Bundle? = null

    var message: Message? = null

    var inited: Boolean = false

    /**
     * Removes the map entry before destroying it, so later webView reads return null; with no
     * entry this does nothing.
     */
    fun destroyWebView() {
        (BrowserWebViewManager.webViewMap.remove(id))?.destroyWebView()
    }

    fun toEntity(): DBBrowserTab {
        val saveWebView = webView
        var states: Bundle? = null
        // Without a live WebView, states stays null and the entity gets a null webViewState.
        if (saveWebView != null) {
            states = Bundle()
            saveWebView.webView.saveState(states)
        }
        val id = this.id
        val url = this.url
        val title = this.title
        val favicon = this.favicon
        // the saved WebView state is stored as a marshalled Parcel
        var webViewState: ByteArray? = null
        if (states != null) {
            val parcel = Parcel.obtain()
            try {
                parcel.writeBundle(states)
                webViewState = parcel.marshall()
            } catch (e: Exception) {
                c.logError("BrowserTab", "bundle to byte array fail", e)
            } finally {
                // Recycling in finally returns the Parcel even when marshalling throws, which
                // leaves webViewState null.
                parcel.recycle()
            }
        }
        val parentId = this.parentId
        return DBBrowserTab(id, url, title, favicon, webViewState, parentId)
    }

    /**
     * Read from the map on every access, not cached.
     */
    val webView: BrowserWebView? get() = BrowserWebViewManager.webViewMap.get(id)
    override fun toString(): String {
        return "BrowserTab(id=$id, url='$url', title='$title', favicon=$favicon, parentId=$parentId,  inited=$inited)"
    }


}
