/*
 * Forwards each WebView callback to every registered WebClientCallback, so several features can
 * observe or handle one WebView through a single client. Notification-only events call the base
 * implementation and then fan out through safeForEach. Events that can be handled first ask the
 * listeners through safeAnyMatch, and the base default runs only when that returns false.
 * Interception and the Boolean decision callbacks return the listeners' combined result directly.
 * The listeners list is the only state, and it is filled from outside.
 */
package com.galrifen.bwsr.view

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galrifen.base.utils.safeAnyMatch
import com.galrifen.base.utils.safeFirstResult
import com.galrifen.base.utils.safeForEach

/**
 * WebViewClient that dispatches WebView events to its listeners.
 */
class DispatchingWebViewClient() : WebViewClient() {
    /**
     * Exposed as a plain public field for Java callers. A listener is registered by adding it
     * here, and an empty list leaves every event at WebView's default handling.
     */
    @JvmField
    val listeners = mutableListOf<WebClientCallback>()

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
        super.doUpdateVisitedHistory(view, url, isReload)

        listeners.safeForEach { it.doUpdateVisitedHistory(view, url, isReload) }
    }

    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
        // When no listener claims the event, the base default sends dontResend. A listener
        // returning true takes over answering one of the two messages.
        if (!listeners.safeAnyMatch { it.onFormResubmission(view, dontResend, resend) })
            super.onFormResubmission(view, dontResend, resend)
    }

    override fun onLoadResource(view: WebView, url: String) {
        super.onLoadResource(view, url)

        listeners.safeForEach { it.onLoadResource(view, url) }
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
        super.onPageCommitVisible(view, url)

        listeners.safeForEach { it.onPageCommitVisible(view, url) }
    }

    override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        listeners.safeForEach {
            it.onPageFinished(view, url)
        }
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)

        listeners.safeForEach {
            it.onPageStarted(view, url, favicon)
        }
    }

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) {
        if (!listeners.safeAnyMatch { it.onReceivedClientCertRequest(view, request) }) {
            super.onReceivedClientCertRequest(view, request)
        }
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
        super.onReceivedError(view, errorCode, description, failingUrl)
        // Below M this legacy overload is the one that reaches listeners. From M on, listeners get
        // errors through onReceivedResourceError, so each error is dispatched once per API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            listeners.safeForEach {
                it.onReceivedError(view, errorCode, description, failingUrl)
            }
    }

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        // On M and above super is skipped, so only listeners see the error. The else branch keeps
        // the base behaviour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            listeners.safeForEach {
                it.onReceivedResourceError(view, request, error)
            }
        } else {
            super.onReceivedError(view, request, error)
        }
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        // Falling through to super cancels the authentication. A listener that returns true owns
        // the handler and has to proceed or cancel it.
        if (!listeners.safeAnyMatch { it.onReceivedHttpAuthRequest(view, handler, host, realm) }) {
            super.onReceivedHttpAuthRequest(view, handler, host, realm)
        }
    }

    override fun onReceivedHttpError(
        view: WebView,
        request: WebResourceRequest,
        errorResponse: WebResourceResponse?
    ) {
        super.onReceivedHttpError(view, request, errorResponse)
        listeners.safeForEach { it.onReceivedHttpError(view, request, errorResponse) }
    }

    override fun onReceivedLoginRequest(
        view: WebView,
        realm: String,
        account: String?,
        args: String
    ) {
        super.onReceivedLoginRequest(view, realm, account, args)
        listeners.safeForEach { it.onReceivedLoginRequest(view, realm, account, args) }
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Same claim-or-default rule as HTTP auth: unless a listener returns true, the base class
        // cancels the load over the SSL error.
        if (!listeners.safeAnyMatch { it.onReceivedSslError(view, handler, error) }) {
            super.onReceivedSslError(view, handler, error)
        }
    }

    /**
     * Returns false when no listener reports handling the crash, including with an empty list.
     * That tells WebView the renderer loss went unhandled, and the app process is ended.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean =
        listeners.safeAnyMatch { it.onRenderProcessGone(view, detail) }

    override fun onSafeBrowsingHit(
        view: WebView,
        request: WebResourceRequest,
        threatType: Int,
        callback: SafeBrowsingResponse
    ) {
        // Unclaimed hits go to the base default, which shows WebView's interstitial. A listener
        // returning true answers through callback itself.
        if (!listeners.safeAnyMatch { it.onSafeBrowsingHit(view, request, threatType, callback) }) {
            super.onSafeBrowsingHit(view, request, threatType, callback)
        }
    }

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {
        super.onScaleChanged(view, oldScale, newScale)
        listeners.safeForEach { it.onScaleChanged(view, oldScale, newScale) }
    }

    override fun onTooManyRedirects(view: WebView, cancelMsg: Message, continueMsg: Message) {
        // If no listener claims the event, the base default sends cancelMsg and stops the redirect
        // chain.
        if (!listeners.safeAnyMatch { it.onTooManyRedirects(view, cancelMsg, continueMsg) }) {
            super.onTooManyRedirects(view, cancelMsg, continueMsg)
        }
    }

    override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent?) {
        if (!listeners.safeAnyMatch { it.onUnhandledKeyEvent(view, event) })
            super.onUnhandledKeyEvent(view, event)
    }

    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        // WebView calls this off the UI thread, so listener code runs there too. A null result
        // lets WebView load the resource itself.
        return listeners.safeFirstResult { it.shouldInterceptRequest(view, request) }
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return listeners.safeFirstResult { it.shouldInterceptRequest(view, url) }
    }

    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent?): Boolean {
        return listeners.safeAnyMatch { it.shouldOverrideKeyEvent(view, event) }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        // False, including the empty-list case, lets WebView load the URL itself. True means a
        // listener took over the navigation.
        return listeners.safeAnyMatch { it.shouldOverrideUrlLoading(view, request) }
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return listeners.safeAnyMatch { it.shouldOverrideUrlLoading(view, url) }
    }
}
