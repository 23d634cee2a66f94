/*
 * Declares the callbacks of Android's WebChromeClient with matching names and parameters. One
 * object can then take a WebView's progress, title, icon, JavaScript dialog, window, custom view,
 * file chooser, storage quota and permission events. There are two forms each of onConsoleMessage
 * and onShowCustomView, as in WebChromeClient.
 */
package com.galrifen.bwsr.view;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;

public interface ChromeClientCallback {
    void onProgressChanged(WebView webView, int progress);

    boolean onJsTimeout();

    void onReachedMaxAppCacheSize(long spaceNeeded, long quotaUsed, WebStorage.QuotaUpdater quotaUpdater);

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    /**
     * In WebChromeClient, a true result means the app handles the dialog and must then call
     * confirm or cancel on the JsResult, or the page's script keeps waiting. The same holds for
     * onJsBeforeUnload, onJsConfirm and onJsPrompt.
     */
    boolean onJsAlert(WebView webView, String url, String message, JsResult result);

    boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result);

    boolean onJsConfirm(WebView view, String url, String message, JsResult result);

    void onGeolocationPermissionsHidePrompt();

    boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result);

    void onReceivedTitle(WebView view, String title);

    void onReceivedIcon(WebView view, Bitmap icon);

    void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed);

    void onRequestFocus(WebView view);

    View getVideoLoadingProgressView();

    void onHideCustomView();

    /**
     * WebChromeClient hands over full-screen content here, and the CustomViewCallback's
     * onCustomViewHidden tells the WebView when that content is dismissed.
     */
    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback);

    Bitmap getDefaultVideoPoster();

    /**
     * When WebChromeClient's version returns true, filePathCallback must later receive the chosen
     * Uris, or null, before another chooser can open.
     */
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams);

    void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                 long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater);

    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);

    void onPermissionRequest(PermissionRequest permissionRequest);

    void onPermissionRequestCanceled(PermissionRequest permissionRequest);

    void getVisitedHistory(ValueCallback<String[]> valueCallback);

    void onConsoleMessage(String message, int lineNumber, String sourceID);

    void onCloseWindow(WebView view);
}
