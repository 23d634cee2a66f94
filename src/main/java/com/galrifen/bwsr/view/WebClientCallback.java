/*
 * Declares WebViewClient's callbacks so a delegate can take a WebView's navigation, loading,
 * request interception, error, security and render-process events. Most match WebViewClient's
 * signatures. The resource-error, safe-browsing, SSL, HTTP-auth and client-cert callbacks return
 * boolean where WebViewClient's versions are void.
 */
package com.galrifen.bwsr.view;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

public interface WebClientCallback {
    boolean shouldOverrideUrlLoading(WebView view, String url);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    boolean onFormResubmission(WebView view, Message dontResend, Message resend);

    void onLoadResource(WebView view, String url);

    boolean onUnhandledKeyEvent(WebView view, KeyEvent keyEvent);

    boolean onTooManyRedirects(WebView view, Message dontResend, Message resend);

    /**
     * WebViewClient calls shouldInterceptRequest off the main thread, and a null return lets the
     * WebView load the resource itself.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void doUpdateVisitedHistory(WebView view, String url, boolean isReload);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    boolean onReceivedResourceError(WebView view, WebResourceRequest request, WebResourceError error);

    boolean onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse safeBrowsingResponse);

    void onPageCommitVisible(WebView view, String url);

    void onReceivedLoginRequest(WebView view, String realm, String account, String args);

    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    /**
     * WebViewClient's default for an SSL error cancels the load; going ahead needs an explicit
     * call to handler.proceed().
     */
    boolean onReceivedSslError(WebView view, SslErrorHandler handler, SslError error);

    boolean shouldOverrideKeyEvent(WebView view, KeyEvent event);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    boolean onReceivedHttpAuthRequest(WebView view, HttpAuthHandler httpAuthHandler, String host, String realm);

    void onScaleChanged(WebView view, float oldScale, float newScale);

    boolean onReceivedClientCertRequest(WebView view, ClientCertRequest request);

    /**
     * In WebViewClient, returning false here lets the app process be killed. After returning true,
     * the WebView must be destroyed and no longer used.
     */
    boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail);
}
