/*
 * A do-nothing base implementation of WebClientCallback, with callbacks shaped like those of
 * android.webkit.WebViewClient. Each Boolean callback returns false, both shouldInterceptRequest
 * overloads return null and each Unit callback is empty. No handler, Message or
 * SafeBrowsingResponse passed in is used. The class is open and keeps no state, so a subclass can
 * override a single event, such as page start or finish, and inherit the rest.
 */
package com.galrifen.bwsr.publish.event

import android.graphics.Bitmap
import android.net.http.SslError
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

import com.galrifen.bwsr.view.WebClientCallback

open class DefaultWebViewClient : WebClientCallback {

    /**
     * This is the older form that takes an int errorCode. onReceivedResourceError below is the
     * request-based form and is a separate override.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {

    }

    override fun onPageFinished(view: WebView, url: String) {

    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {

    }

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest): Boolean {
        return false
    }

    /**
     * host and realm are nullable, and the handler is left unanswered in this default.
     */
    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String?, realm: String?): Boolean {
        return false
    }

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, ceh: WebResourceResponse?) {

    }

    override fun onReceivedLoginRequest(view: WebView, realm: String?, account: String?, args: String?) {

    }

    override fun onReceivedResourceError(view: WebView, request: WebResourceRequest, error: WebResourceError): Boolean {
        return false
    }

    /**
     * The handler is neither proceeded nor cancelled here; only the false result goes back.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError): Boolean {
        return false
    }

    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
        return false
    }

    override fun onSafeBrowsingHit(view: WebView, request: WebResourceRequest, threatType: Int, callback: SafeBrowsingResponse?): Boolean {
        return false
    }

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) {

    }

    override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * The request overload and the String-url overload are separate, so an override that serves
     * responses has to cover whichever ones the caller uses.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        return null
    }

    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? {
        return null
    }

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {

    }

    /**
     * Neither dontResend nor resend is sent here; the same applies to the Messages in
     * onTooManyRedirects.
     */
    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message): Boolean {
        return false
    }

    override fun onPageCommitVisible(view: WebView, url: String) {
    }

    override fun onLoadResource(view: WebView, url: String) {

    }

    override fun onTooManyRedirects(view: WebView, cancelMsg: Message, continueMsg: Message): Boolean {
        return false
    }

    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent?): Boolean {
        return false
    }

    /**
     * Both shouldOverrideUrlLoading overloads return false, so overriding one leaves the other
     * answering false.
     */
    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        return false
    }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        return false
    }


}
