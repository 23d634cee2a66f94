/*
 * A do-nothing base implementation of ChromeClientCallback, whose callbacks take the same
 * arguments as android.webkit.WebChromeClient. Every Boolean callback returns false, both getters
 * return null and every Unit callback has an empty body. No argument passed in, such as a
 * JsResult, a permission request or a quota updater, is used here. The class is open and keeps no
 * state, so a subclass overrides only the events it needs and inherits the rest.
 */
package com.galrifen.bwsr.publish.event

import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebStorage
import android.webkit.WebView

import com.galrifen.bwsr.view.ChromeClientCallback

open class DefaultWebChromeClient : ChromeClientCallback {
    override fun onCloseWindow(window: WebView) {
    }

    /**
     * The result is neither confirmed nor cancelled here; false is the only answer given back.
     */
    override fun onJsBeforeUnload(
        view: WebView,
        url: String,
        message: String,
        result: JsResult
    ): Boolean {
        return false
    }

    override fun onJsConfirm(view: WebView, url: String, message: String, result: JsResult): Boolean {
        return false
    }

    /**
     * defaultValue is nullable while the other strings are not, so an override must handle a
     * prompt that has no default.
     */
    override fun onJsPrompt(
        view: WebView,
        url: String,
        message: String,
        defaultValue: String?,
        result: JsPromptResult
    ): Boolean {
        return false
    }

    override fun onJsTimeout(): Boolean {
        return false
    }

    /**
     * There are two onShowCustomView overloads: this one also carries requestedOrientation and a
     * nullable callback, and the one below takes a non-null callback. Overriding one does not
     * route calls from the other.
     */
    override fun onShowCustomView(view: View, requestedOrientation: Int, callback: WebChromeClient.CustomViewCallback?) {
    }

    override fun onPermissionRequest(request: PermissionRequest) {
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
    }

    override fun onReceivedIcon(view: WebView, icon: Bitmap) {
    }

    override fun onReceivedTouchIconUrl(view: WebView, url: String?, precomposed: Boolean) {
    }

    override fun onReceivedTitle(view: WebView, title: String) {
    }

    override fun onRequestFocus(view: WebView) {
    }

    override fun onShowCustomView(view: View, callback: WebChromeClient.CustomViewCallback) {
    }

    /**
     * filePathCallback is never invoked here. Both it and fileChooserParams are nullable, so an
     * override has to check them before use.
     */
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        return false
    }

    /**
     * The three-argument form and the ConsoleMessage form below are separate overrides, so a
     * subclass must override whichever one the caller invokes.
     */
    override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String?) {
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        return false
    }

    /**
     * resultMsg is left unsent; the false result is all that reaches the caller.
     */
    override fun onCreateWindow(
        view: WebView,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        return false
    }

    override fun onExceededDatabaseQuota(
        url: String,
        databaseIdentifier: String?,
        quota: Long,
        estimatedDatabaseSize: Long,
        totalQuota: Long,
        quotaUpdater: WebStorage.QuotaUpdater?
    ) {
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String,
        callback: GeolocationPermissions.Callback
    ) {
    }

    override fun onHideCustomView() {
    }

    override fun onGeolocationPermissionsHidePrompt() {
    }

    override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
        return false
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest) {
    }

    override fun onReachedMaxAppCacheSize(
        requiredStorage: Long,
        quota: Long,
        quotaUpdater: WebStorage.QuotaUpdater?
    ) {
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        return null
    }

    override fun getVideoLoadingProgressView(): View? {
        return null
    }

    /**
     * The callback is never invoked, so no history is reported through it.
     */
    override fun getVisitedHistory(callback: ValueCallback<Array<String>>) {
    }
}
