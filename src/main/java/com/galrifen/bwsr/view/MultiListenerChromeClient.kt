/*
 * Lets any number of ChromeClientCallback objects observe one WebView through this single client,
 * and tracks whether the page is still loading. Callbacks without a return value run the base
 * WebChromeClient behaviour first, then pass the same arguments to the listeners through
 * CommonUtils.safeForEach. Callbacks that return a value skip the base class. Boolean ones return
 * CommonUtils.safeAnyMatch, and the two View/Bitmap getters return CommonUtils.safeFirstResult.
 * Events are not buffered, so a listener added late never sees earlier callbacks.
 */
package com.galrifen.bwsr.view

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
import com.galrifen.base.utils.CommonUtils

/**
 * Forwards every [WebChromeClient] callback to all registered [listeners].
 * Boolean callbacks report true when any listener handled the event.
 */
class MultiListenerChromeClient : WebChromeClient() {

	/**
	 * True for any reported progress other than 100 and false at 100. It starts false, so it reads
	 * as not loading until the first onProgressChanged. For example, progress 45 gives true and
	 * 100 gives false.
	 */
	var loading: Boolean = false
	/**
	 * Public and mutable so owners add and remove listeners directly. Every forwarding method
	 * reads the list when the callback fires, so a change applies from the next event.
	 */
	val listeners: MutableList<ChromeClientCallback> = ArrayList()

	/**
	 * The base implementation is never called here, so the poster comes only from whichever
	 * listener CommonUtils.safeFirstResult selects.
	 */
	override fun getDefaultVideoPoster(): Bitmap? {
		return CommonUtils.safeFirstResult(listeners, ChromeClientCallback::getDefaultVideoPoster)
	}

	override fun getVideoLoadingProgressView(): View? {
		return CommonUtils.safeFirstResult(listeners,ChromeClientCallback::getVideoLoadingProgressView)
	}

	/**
	 * The base method does nothing with callback, so WebView gets visited history only if a
	 * listener supplies it.
	 */
	override fun getVisitedHistory(callback: ValueCallback<Array<String>>) {
		super.getVisitedHistory(callback)
		CommonUtils.safeForEach(listeners){
			it.getVisitedHistory(callback)
		}
	}

	override fun onCloseWindow(window: WebView) {
		super.onCloseWindow(window)
		CommonUtils.safeForEach(listeners){
			it.onCloseWindow(window)
		}
	}

	override fun onConsoleMessage(message: String, lineNumber: Int, sourceID: String?) {
		super.onConsoleMessage(message, lineNumber, sourceID)
		CommonUtils.safeForEach(listeners){
			it.onConsoleMessage(message, lineNumber, sourceID)
		}
	}

	/**
	 * Like the other Boolean overrides, this does not call super. A false result therefore leaves
	 * the message to WebView's own handling.
	 */
	override fun onConsoleMessage(message: ConsoleMessage?): Boolean {
		return CommonUtils.safeAnyMatch(listeners){
			it.onConsoleMessage(message)
		}
	}

	/**
	 * True tells WebView that a listener will hand back a new WebView through resultMsg. False
	 * makes WebView drop the window request.
	 */
	override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
		return CommonUtils.safeAnyMatch(listeners){
			it.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
		}
	}

	override fun onExceededDatabaseQuota(
		url: String,
		databaseIdentifier: String?,
		currentQuota: Long,
		estimatedSize: Long,
		totalUsedQuota: Long,
		quotaUpdater: WebStorage.QuotaUpdater?) {
		super.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater)
		CommonUtils.safeForEach(listeners){
			it.onExceededDatabaseQuota(url, databaseIdentifier, currentQuota, estimatedSize, totalUsedQuota, quotaUpdater)
		}
	}

	override fun onGeolocationPermissionsHidePrompt() {
		super.onGeolocationPermissionsHidePrompt()
		CommonUtils.safeForEach(listeners){
			it.onGeolocationPermissionsHidePrompt()
		}
	}

	override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
		super.onGeolocationPermissionsShowPrompt(origin, callback)
		CommonUtils.safeForEach(listeners){
			it.onGeolocationPermissionsShowPrompt(origin, callback)
		}
	}

	override fun onHideCustomView() {
		super.onHideCustomView()
		CommonUtils.safeForEach(listeners){
			it.onHideCustomView()
		}
	}

	/**
	 * Returning true means the claiming listener must confirm or cancel jsResult, or the page's
	 * script stays blocked. False lets WebView show its default dialog. The beforeunload, confirm
	 * and prompt overrides below follow the same rule.
	 */
	override fun onJsAlert(view: WebView, url: String, message: String, jsResult: JsResult): Boolean {
		return CommonUtils.safeAnyMatch(listeners){
			it.onJsAlert(view, url, message, jsResult)
		}
	}

	override fun onJsBeforeUnload(view: WebView, url: String, message: String, jsResult: JsResult): Boolean {
		return CommonUtils.safeAnyMatch(listeners){
			it.onJsBeforeUnload(view, url, message, jsResult)
		}
	}

	override fun onJsConfirm(view: WebView, url: String, message: String, jsResult: JsResult): Boolean {
		return CommonUtils.safeAnyMatch(listeners){
			it.onJsConfirm(view, url, message, jsResult)
		}
	}

	override fun onJsPrompt(view: WebView, url: String, message: String, defaultValue: String?, jsResult: JsPromptResult): Boolean {
		return CommonUtils.safeAnyMatch(listeners){
			it.onJsPrompt(view, url, message, defaultValue, jsResult)
		}
	}

	override fun onJsTimeout(): Boolean {
		return CommonUtils.safeAnyMatch(listeners){
			it.onJsTimeout()
		}
	}

	override fun onPermissionRequest(request: PermissionRequest) {
		super.onPermissionRequest(request)
		CommonUtils.safeForEach(listeners){
			it.onPermissionRequest(request)
		}
	}

	override fun onPermissionRequestCanceled(request: PermissionRequest) {
		super.onPermissionRequestCanceled(request)
		CommonUtils.safeForEach(listeners){
			it.onPermissionRequestCanceled(request)
		}
	}

	override fun onProgressChanged(view: WebView, newProgress: Int) {
		super.onProgressChanged(view, newProgress)
		// Set before the listeners run, so a listener reading loading inside onProgressChanged
		// already sees the new state.
		loading = newProgress != 100
		CommonUtils.safeForEach(listeners){
			it.onProgressChanged(view, newProgress)
		}
	}

	override fun onReachedMaxAppCacheSize(requiredStorage: Long, quota: Long, quotaUpdater: WebStorage.QuotaUpdater?) {
		super.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)
		CommonUtils.safeForEach(listeners){
			it.onReachedMaxAppCacheSize(requiredStorage, quota, quotaUpdater)
		}
	}

	override fun onReceivedIcon(view: WebView, icon: Bitmap) {
		super.onReceivedIcon(view, icon)
		CommonUtils.safeForEach(listeners){
			it.onReceivedIcon(view, icon)
		}
	}

	override fun onReceivedTitle(view: WebView, title: String) {
		super.onReceivedTitle(view, title)
		CommonUtils.safeForEach(listeners){
			it.onReceivedTitle(view, title)
		}
	}

	override fun onReceivedTouchIconUrl(view: WebView, url: String?, precomposed: Boolean) {
		super.onReceivedTouchIconUrl(view, url, precomposed)
		CommonUtils.safeForEach(listeners){
			it.onReceivedTouchIconUrl(view, url, precomposed)
		}
	}

	override fun onRequestFocus(view: WebView) {
		super.onRequestFocus(view)
		CommonUtils.safeForEach(listeners){
			it.onRequestFocus(view)
		}
	}

	override fun onShowCustomView(view: View, requestedOrientation: Int, callback: CustomViewCallback?) {
		super.onShowCustomView(view, requestedOrientation, callback)
		CommonUtils.safeForEach(listeners){
			it.onShowCustomView(view, requestedOrientation, callback)
		}
	}

	override fun onShowCustomView(view: View, callback: CustomViewCallback) {
		super.onShowCustomView(view, callback)
		CommonUtils.safeForEach(listeners){
			it.onShowCustomView(view, callback)
		}
	}

	/**
	 * On true, WebView expects filePathCallback to be invoked, with null to cancel. On false,
	 * WebView treats the chooser as not shown.
	 */
	override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri?>>?, fileChooserParams: FileChooserParams?): Boolean {
		return CommonUtils.safeAnyMatch(listeners){
			it.onShowFileChooser(webView, filePathCallback, fileChooserParams)
		}
	}
}
