/*
 * Wraps a PWebView in a FrameLayout so that a BrowserNavigator's content view can be layered over
 * it and take over reload, pause, resume and back navigation while attached. The web view is added
 * first in init, and the remove overrides guard it, so it stays attached until destroyWebView
 * detaches it through the superclass. Page loads go to urlLoader when one is set and to
 * defaultUrlLoader otherwise. Bridge messages built by callHandler are queued in the helper's
 * startup list while that list exists, and are dispatched directly after that.
 */
package com.galrifen.bwsr.view

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import com.didiglobal.booster.instrument.c
import com.github.lzyzsd.jsbridge.BridgeHelper
import com.github.lzyzsd.jsbridge.BridgeHandler
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.github.lzyzsd.jsbridge.IWebView
import com.github.lzyzsd.jsbridge.Message
import com.galrifen.bwsr.publish.BrowserNavigator
import com.galrifen.bwsr.publish.PageLoadListener
import kotlin.properties.Delegates

class BrowserWebView constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr), IWebView {

    val webView: PWebView

    val defaultUrlLoader = DefaultUrlLoader(context)

    val chromeClient = MultiListenerChromeClient()

    val webClient = DispatchingWebViewClient()

    var urlLoader: PageLoadListener? = null

    internal var userAgent: String? = null

    var inited: Boolean = false

    /**
     * Delegates.notNull throws if this is read before it is assigned; init assigns it, so it is
     * readable once construction finishes.
     */
    var bridgeHelper: BridgeHelper by Delegates.notNull()

    var subView: BrowserNavigator? = null
        set(value) {
            if (field != null) {
                field?.onDetachWebView(this)
                removeView(field?.getContentView())
                field = null
                subViewAttachListener?.invoke(false)
            }
            if (value != null) {
                field = value
                addView(value.getContentView())
                value.onAttachWebView(this)
                subViewAttachListener?.invoke(true)
            }
        }

    internal var subViewAttachListener: ((Boolean) -> Unit)? = null

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * The web view is added before any other child, so it is child index 0, which removeViewAt
     * relies on.
     */
    init {
        webView = PWebView(context)
        addView(webView)

        bridgeHelper = BridgeHelper(this)
    }

    override fun isNestedScrollingEnabled(): Boolean {
        return webView.isNestedScrollingEnabled
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        webView.isNestedScrollingEnabled = enabled
    }

    fun setUserAgent(userAgent: String?) {
        webView.settings.userAgentString = userAgent
    }

    fun setDefaultUserAgent(userAgent: String?) {
        this.userAgent = userAgent
        webView.settings.userAgentString = userAgent
    }

    override fun removeViewAt(index: Int) {
        // The web view is the first child and must stay attached
        if (index == 0) return

        super.removeViewAt(index)
    }

    /**
     * Range removals only report an error and remove nothing, because the range could include the
     * web view.
     */
    override fun removeViews(start: Int, count: Int) {
        c.logError(TAG, "not support remove range view")
    }

    override fun removeViewsInLayout(start: Int, count: Int) {
        c.logError(TAG, "not support remove range view")
    }

    /**
     * The check is by identity, so only this exact web view instance is protected; any other child
     * is removed normally.
     */
    override fun removeView(view: View?) {
        if (view === webView) return

        super.removeView(view)
    }

    override fun removeViewInLayout(view: View?) {
        if (view === webView) return

        super.removeViewInLayout(view)
    }

    /**
     * Removing every child would also detach the web view, so this only reports an error; assign
     * null to subView to drop the overlay instead.
     */
    override fun removeAllViews() {
        c.logError(TAG, "not support remove all view")
    }

    override fun removeAllViewsInLayout() {
        c.logError(TAG, "not support remove all view")
    }

    fun addViewEventListener(event: ChromeClientCallback) {
        if (!chromeClient.listeners.contains(event)) {
            chromeClient.listeners.add(event)
        }
    }

    fun addClientEventListener(event: WebClientCallback) {
        if (!webClient.listeners.contains(event)) {
            webClient.listeners.add(event)
        }
    }

    /**
     * Like onPause and onResume, this goes to the attached navigator instead of the web view
     * underneath it.
     */
    fun reload() {
        c.logInfo(TAG, "reload")

        if (subView != null) {
            subView?.onReload()
        } else {
            webView.reload()
        }
    }

    fun onPause() {
        c.logInfo(TAG, "onPause")

        if (subView != null) {
            subView?.onPause()
        } else {
            webView.onPause()
        }
    }

    fun onResume() {
        c.logInfo(TAG, "resume")

        if (subView != null) {
            subView?.onResume()
        } else {
            webView.onResume()
        }
    }

    fun destroyWebView() {
        c.logDebug(TAG, "destroy webview=${webView.hashCode()}")

        // The page is blanked before the web view is detached, cleared and destroyed.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)

        // This calls the superclass directly, because the overridden removeView ignores the web
        // view.
        super.removeView(webView)

        webView.clearHistory()
        webView.removeAllViews()
        webView.destroy()
    }

    var callback: WebChromeClient.CustomViewCallback? = null

    val url: String?
        get() {
            // When WebView.url is null or empty, curUrl is returned instead.
            val url = webView.url
            if (url.isNullOrEmpty()) {
                return webView.curUrl
            }
            return url
        }

    fun canGoForward(): Boolean {
        // Forward navigation is reported as unavailable while a navigator is attached, whatever
        // the web view's history holds.
        return subView == null && webView.canGoForward()
    }

    override fun loadUrl(url: String?) {
        // The chosen loader receives the inner web view along with the URL, so the loading policy
        // lives in the loader rather than here.
        urlLoader.run {
            this ?: defaultUrlLoader
        }.onPageLoaded(webView, url)
    }

    fun executeJavascript(js: String) {
        c.logInfo(TAG, "exeJavascript : $js")
        // evaluateJavascript needs API 19; older devices go through loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(js, null)
        } else {
            webView.loadUrl(js)
        }
    }

    fun callHandler(
        handlerName: String?,
        data: String?,
        responseCallback: CallBackFunction?
    ) {
        val helper = bridgeHelper
        val message = Message()
        // A null or empty data or handlerName leaves that message field unset.
        if (!data.isNullOrEmpty()) {
            message.data = data
        }
        if (!handlerName.isNullOrEmpty()) {
            message.handlerName = handlerName
        }
        // Queue the message while the helper keeps a pending list, otherwise hand it over directly
        val pendingMessages = helper.startupMessage
        if (pendingMessages != null) {
            pendingMessages.add(message)
        } else {
            helper.dispatchMessage(message)
        }
    }

    fun setDefaultHandler(handler: BridgeHandler?) {
        bridgeHelper.defaultHandler = handler
    }

    fun goBack() {
        // The navigator handles back only when it reports that it can go back. Otherwise the web
        // view goes back, even while the navigator stays attached.
        if (subView != null && subView?.canGoBack() == true) {
            subView?.goBack()
        } else {
            webView.goBack()
        }
    }

    companion object {

        private const val TAG = "VaultWebView"
    }
}
