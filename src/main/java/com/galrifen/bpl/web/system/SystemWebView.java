/*
 * Hosts an embedded web player page inside a platform WebView and turns the page's script
 * callbacks into messages for the native player. The constructor enables scripting, storage,
 * caching, file and content access and autoplay, then installs the chrome and view clients defined
 * here. Page script reports each event by calling prompt() with the event name as the prompt and
 * its payload as the default value. The chrome client decodes these, updates fields on the
 * WebViewVideoPlayer reached through the installed JsHandler and dispatches numbered messages
 * through each listener's WebPlayerDelegate. The view client routes resource requests through the
 * ResourceInterceptor and reports load failures back to the player. The three callback fields are
 * set through the WebCore setters and read only when the platform fires these callbacks.
 */
package com.galrifen.bpl.web.system;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrifen.bpl.Player;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.bpl.web.AbstractWebPlayer;
import com.galrifen.bpl.web.JsHandler;
import com.galrifen.bpl.web.ReplayTask;
import com.galrifen.bpl.web.WebCore;
import com.galrifen.bpl.web.WebPlayerDelegate;
import com.galrifen.bpl.web.WebViewVideoPlayer;

import java.lang.ref.WeakReference;

/**
 * WebCore implementation backed directly by the platform WebView; getView returns this object, so
 * the core and the view it exposes are the same instance.
 */
public class SystemWebView extends WebView implements WebCore<WebView> {

    /**
     * Read by onShowCustomView and onHideCustomView, which cast it to
     * AbstractWebPlayer.FullScreenListenerImpl, so any other implementation fails with a
     * ClassCastException; destroy nulls it first so late custom-view callbacks dispatch nothing.
     */
    public FullScreenListener fullScreenListener;
    /**
     * Consulted for every resource request; onReceivedError and shouldOverrideUrlLoading also cast
     * it to WebViewVideoPlayer.CoverImageClient, and while it is non-null every navigation is
     * cancelled.
     */
    public ResourceInterceptor webViewClientCallback;
    /**
     * While non-null, onJsPrompt consumes every prompt and casts this to
     * WebViewVideoPlayer.JsErrorHandler; while null, prompts get the platform's default handling.
     */
    public JsHandler jsHandler;

    /**
     * Lazily created by getDefaultVideoPoster and reused on every later call.
     */
    public Bitmap videoPoster;

    /**
     * pauseTimers acts on all WebViews in the process, so this flag lets the owner choose whether
     * destroying this view also freezes timers for the others.
     */
    public boolean pauseTimersOnDestroy;

    public SystemWebView(Context context, boolean pauseTimersOnDestroy) {
        super(context);
        this.pauseTimersOnDestroy = pauseTimersOnDestroy;
        // getSettings is null-checked, and when it is null the view keeps platform defaults for
        // everything in this block.
        WebSettings settings = getSettings();
        if (settings != null) {
            settings.setAllowFileAccess(true);
            int currentapiVersion = Build.VERSION.SDK_INT;
            settings.setAllowContentAccess(true);
            settings.setDatabaseEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // Cached copies are used even when expired; the network is used only on a cache miss.
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            // Lets page script start playback without a user tap, which the prompt-driven playback
            // flow depends on.
            settings.setMediaPlaybackRequiresUserGesture(false);
            // setMixedContentMode exists only from API 21, hence the version guard.
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
        }
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        setClickable(true);
        // A transparent background lets whatever lies behind the view show through until the page
        // draws.
        setBackgroundColor(Color.TRANSPARENT);
        setWebChromeClient(new SystemWebChromeClient());
        setWebViewClient(new SystemWebViewClient());
        // Timers are global, so this undoes a pauseTimers left by an earlier instance destroyed
        // with pauseTimersOnDestroy set; otherwise the new page's scripts would not run.
        try {
            resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void setCanMultiplexing(boolean multiplexing) {

    }

    public void setIsUseExternalUi(boolean isUseExternalUi) {

    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Order matters: the listener is cleared before teardown can fire callbacks, about:blank
     * replaces the page so its media stops, and the view is detached from its parent because a
     * WebView must be removed from the hierarchy before destroy. Any exception is only logged, so
     * super.destroy always runs.
     */
    @Override
    public void destroy() {
        fullScreenListener = null;
        try {
            if (pauseTimersOnDestroy) {
                pauseTimers();
            }
            loadUrl("about:blank");
            onPause();
            ViewParent parent = getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(this);
            }
        } catch (Exception e) {
            MediaLog.info("SystemWebView", e.getMessage());
        }
        super.destroy();
    }

    @Override
    public WebView getView() {
        return this;
    }

    @Override
    public int getWebCoreType() {
        // Constant identifier for this core type.
        return 1;
    }

    @Override
    public void setWebViewClientCallBack(ResourceInterceptor callback) {
        webViewClientCallback = callback;
    }

    @Override
    public void setFullScreenListener(FullScreenListener listener) {
        fullScreenListener = listener;
    }

    @Override
    public void setJsHandler(JsHandler jsHandler) {
        this.jsHandler = jsHandler;
    }

    /**
     * Non-static inner class, so each callback reads the outer view's current field values at the
     * moment it fires.
     */
    public class SystemWebChromeClient extends WebChromeClient {

        /**
         * Event protocol: prompt is the event name, defaultValue its payload. With a handler
         * installed, every prompt, including an empty or unknown name, is confirmed and reported
         * handled, so no dialog appears.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String prompt, String defaultValue,
                                  JsPromptResult result) {
            JsHandler handler = jsHandler;
            if (handler != null) {
                WebViewVideoPlayer.JsErrorHandler promptHandler = (WebViewVideoPlayer.JsErrorHandler) handler;
                WebViewVideoPlayer player = promptHandler.outer;
                // The prompt names the player event, the default value carries its payload
                if (!TextUtils.isEmpty(prompt)) {
                    if ("onReady".equals(prompt)) {
                        // The ReplayTask is posted only for the first onReady; setting playerReady
                        // afterwards keeps repeated onReady events from posting it again. Posting
                        // defers it until this callback has returned.
                        if (!player.playerReady) {
                            if (player.webView != null && player.webView.getView() != null) {
                                player.webView.getView().post(new ReplayTask(promptHandler));
                            }
                        }
                        player.playerReady = true;
                        MediaLog.info("QT_YoutubeWebPlayer", "onReady: " + defaultValue);
                        Player.OnBufferingUpdateListener infoListener = player.bufferListener;
                        if (infoListener != null) {
                            WebPlayerDelegate delegate = (WebPlayerDelegate) infoListener;
                            Message message = Message.obtain();
                            // Unlike the ReplayTask, message 10018 is sent for every onReady
                            // event.
                            delegate.player.dispatchMessage(10018, message);
                        }
                    } else if ("onStateChange".equals(prompt)) {
                        // State events are ignored entirely while no video URL is set, so neither
                        // state nor initialized changes.
                        if (!TextUtils.isEmpty(player.videoUrl)) {
                            MediaLog.info("QT_YoutubeWebPlayer",
                                    "onStateChange: " + defaultValue + ", mCurrentState=" + player.state);
                            // The first accepted state event of any kind marks the player
                            // initialized and sends 10003 exactly once.
                            if (!player.initialized) {
                                player.initialized = true;
                                Player.OnPreparedListener preparedListener = player.preparedListener;
                                if (preparedListener != null) {
                                    WebPlayerDelegate delegate = (WebPlayerDelegate) preparedListener;
                                    MediaLog.debug("QT_WebMediaPlayer", "onPrepared");
                                    Message message = Message.obtain();
                                    delegate.player.dispatchMessage(10003, message);
                                }
                            }
                            // Leaving the buffering state ends the buffering notification
                            if (player.state == Player.PlayerState.BUFFERING && !"BUFFERING".equals(defaultValue)) {
                                Player.OnBufferingUpdateListener infoListener = player.bufferListener;
                                if (infoListener != null) {
                                    WebPlayerDelegate delegate = (WebPlayerDelegate) infoListener;
                                    Message message = Message.obtain();
                                    delegate.player.dispatchMessage(30003, message);
                                }
                            }
                            // Only UNSTARTED is matched case-insensitively; the other names must
                            // match exactly, so a payload such as "playing" falls to the final
                            // else and sets NONE.
                            if ("UNSTARTED".equalsIgnoreCase(defaultValue)) {
                                player.state = Player.PlayerState.UNSTARTED;
                            } else if ("PLAYING".equals(defaultValue)) {
                                // 20001 is sent once per player, on its first PLAYING event, while
                                // 10005 below is sent on each transition into PLAYING from any
                                // other state.
                                if (!player.playbackStarted) {
                                    player.playbackStarted = true;
                                    Player.OnBufferingUpdateListener infoListener = player.bufferListener;
                                    if (infoListener != null) {
                                        ((WebPlayerDelegate) infoListener).player.dispatchMessage(20001, null);
                                    }
                                }
                                if (!Player.PlayerState.PLAYING.equals(player.state)) {
                                    player.state = Player.PlayerState.PLAYING;
                                    Player.OnBufferingUpdateListener infoListener = player.bufferListener;
                                    if (infoListener != null) {
                                        WebPlayerDelegate delegate = (WebPlayerDelegate) infoListener;
                                        MediaLog.debug("QT_WebMediaPlayer", "onPlay");
                                        delegate.player.dispatchMessage(10005, null);
                                    }
                                }
                            } else if ("BUFFERING".equals(defaultValue)) {
                                Player.OnBufferingUpdateListener infoListener = player.bufferListener;
                                // 30001 is sent only when entering BUFFERING, so repeated
                                // BUFFERING reports neither resend it nor trigger the 30003 check
                                // above.
                                if (infoListener != null && player.state != Player.PlayerState.BUFFERING) {
                                    WebPlayerDelegate delegate = (WebPlayerDelegate) infoListener;
                                    Message message = Message.obtain();
                                    delegate.player.dispatchMessage(30001, message);
                                }
                                player.state = Player.PlayerState.BUFFERING;
                            } else if ("PAUSED".equals(defaultValue)) {
                                // 10011 is sent on every PAUSED report, even if the state was
                                // already PAUSED.
                                player.state = Player.PlayerState.PAUSED;
                                Player.OnBufferingUpdateListener infoListener = player.bufferListener;
                                if (infoListener != null) {
                                    WebPlayerDelegate delegate = (WebPlayerDelegate) infoListener;
                                    MediaLog.debug("QT_WebMediaPlayer", "onPause");
                                    delegate.player.dispatchMessage(10011, null);
                                }
                            } else if ("ENDED".equals(defaultValue)) {
                                // The completion message goes through the completion listener
                                // rather than the buffering one, so a player without that listener
                                // gets no 10002.
                                player.state = Player.PlayerState.ENDED;
                                Player.OnCompletionListener completionListener = player.completionListener;
                                if (completionListener != null) {
                                    WebPlayerDelegate delegate = (WebPlayerDelegate) completionListener;
                                    MediaLog.debug("QT_WebMediaPlayer", "onCompletion");
                                    delegate.player.dispatchMessage(10002, null);
                                }
                            } else if ("CUED".equals(defaultValue)) {
                                player.state = Player.PlayerState.CUED;
                            } else {
                                // Any unrecognised payload resets the state to NONE.
                                player.state = Player.PlayerState.NONE;
                            }
                        }
                    } else if ("onPlaybackQualityChange".equals(prompt)) {
                        MediaLog.info("QT_YoutubeWebPlayer", "onPlaybackQualityChange: " + defaultValue);
                    } else if ("onError".equals(prompt)) {
                        promptHandler.onError(defaultValue);
                    } else if ("duration".equals(prompt) && !TextUtils.isEmpty(defaultValue)) {
                        int seconds = 0;
                        try {
                            seconds = (int) Double.parseDouble(defaultValue);
                        } catch (Exception e) {
                            // Unparsable duration counts as zero
                        }
                        // The payload is truncated to whole seconds before scaling: "212.7"
                        // becomes 212, stored as 212000 ms. The product is computed as a long and
                        // then cast to int, so it fits only below about 2,147,483 seconds.
                        player.duration = (int) (seconds * 1000L);
                        MediaLog.info("QT_YoutubeWebPlayer", "ms  duration: " + seconds);
                    } else if ("logs".equals(prompt)) {
                        MediaLog.info("QT_YoutubeWebPlayer", "logs: " + defaultValue);
                    } else if ("currentSeconds".equals(prompt) && !TextUtils.isEmpty(defaultValue)) {
                        int seconds;
                        try {
                            seconds = (int) Double.parseDouble(defaultValue);
                        } catch (Exception e) {
                            seconds = 0;
                        }
                        // Truncation means stored positions are always whole multiples of 1000 ms:
                        // "12.9" becomes 12000.
                        int position = (int) (seconds * 1000L);
                        // Right after a seek, a position far from the target is skipped once
                        if (player.seekPending && Math.abs(position - player.position) > 1000) {
                            player.seekPending = false;
                        } else {
                            player.seekPending = false;
                            player.position = position;
                        }
                    } else if ("currentVideoLoaded".equals(prompt) && !TextUtils.isEmpty(defaultValue)) {
                        float loadedFraction = 0.0F;
                        try {
                            loadedFraction = Float.parseFloat(defaultValue);
                        } catch (Exception e) {
                            // Unparsable fraction counts as zero
                        }
                        // The fraction is truncated, not rounded or clamped: "0.456" gives 45, and
                        // an out-of-range payload passes through unchanged.
                        int bufferedPercent = (int) (loadedFraction * 100.0F);
                        player.bufferPercentage = bufferedPercent;
                        Player.OnBufferingUpdateListener infoListener = player.bufferListener;
                        if (infoListener != null) {
                            WebPlayerDelegate delegate = (WebPlayerDelegate) infoListener;
                            Message message = Message.obtain();
                            // The percentage travels to the listener as a boxed Integer in
                            // message.obj.
                            message.obj = bufferedPercent;
                            delegate.player.dispatchMessage(30002, message);
                        }
                    }
                }
                // Confirming without a value answers the page's prompt() call so the script does
                // not wait on a dialog.
                result.confirm();
                return true;
            }
            return super.onJsPrompt(view, url, prompt, defaultValue, result);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // super runs first, then the fullscreen-enter message is sent even though the custom
            // view is not attached here.
            super.onShowCustomView(view, callback);
            FullScreenListener listener = fullScreenListener;
            if (listener != null) {
                AbstractWebPlayer.FullScreenListenerImpl handler = (AbstractWebPlayer.FullScreenListenerImpl) listener;
                AbstractWebPlayer webPlayer = handler.outer;
                Player.OnFullScreenListener onFullScreenListener = webPlayer.fullScreenListener;
                if (onFullScreenListener != null) {
                    // The platform's fullscreen view is handed on only when fullScreenMode is 1;
                    // for any other mode message.obj is null.
                    View fullScreenView = webPlayer.fullScreenMode == 1 ? view : null;
                    WebPlayerDelegate delegate = (WebPlayerDelegate) onFullScreenListener;
                    MediaLog.debug("QT_WebMediaPlayer", "onEnterFullScreen");
                    Message message = Message.obtain();
                    message.obj = fullScreenView;
                    delegate.player.dispatchMessage(10007, message);
                }
            }
        }

        @Override
        public void onHideCustomView() {
            // Exit sends 10008 with no message object; the cast rules are the same as in
            // onShowCustomView.
            super.onHideCustomView();
            FullScreenListener listener = fullScreenListener;
            if (listener != null) {
                AbstractWebPlayer.FullScreenListenerImpl handler = (AbstractWebPlayer.FullScreenListenerImpl) listener;
                Player.OnFullScreenListener onFullScreenListener = handler.outer.fullScreenListener;
                if (onFullScreenListener != null) {
                    WebPlayerDelegate delegate = (WebPlayerDelegate) onFullScreenListener;
                    MediaLog.debug("QT_WebMediaPlayer", "onExitFullScreen");
                    delegate.player.dispatchMessage(10008, null);
                }
            }
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            // A 1x1 RGB_565 bitmap replaces the platform's default poster; it is created once and
            // cached, and if creation fails the platform default is returned instead.
            if (videoPoster == null) {
                try {
                    videoPoster = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                } catch (Exception e) {
                    // Without a poster the default one is used
                }
            }
            if (videoPoster == null) {
                return super.getDefaultVideoPoster();
            }
            return videoPoster;
        }

    }

    /**
     * Like the chrome client, reads the outer view's callback fields at call time.
     */
    public class SystemWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The description is forwarded as the error payload to the owning player's JsHandler,
            // reached through a weak reference; if the player has been collected or has no
            // handler, nothing is reported.
            ResourceInterceptor callback = webViewClientCallback;
            if (callback != null) {
                WebViewVideoPlayer.CoverImageClient clientCallback = (WebViewVideoPlayer.CoverImageClient) callback;
                WeakReference<WebViewVideoPlayer> playerRef = clientCallback.owner;
                if (playerRef != null && playerRef.get() != null && clientCallback.owner.get().jsHandler != null) {
                    clientCallback.owner.get().jsHandler.onError(description);
                }
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every certificate error cancels the load; no request continues past an SSL error.
            handler.cancel();
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // The API-level checks make the interceptor see each request through only one
            // overload: on newer platforms the default request-based handler falls through to the
            // URL-based one, which then skips the interceptor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (webViewClientCallback != null) {
                    WebResourceResponse response = webViewClientCallback.shouldInterceptRequest(view, request.getUrl().toString());
                    if (response != null) {
                        // Only mime type, encoding and data are copied from the intercepted
                        // response; any status code or headers it carried are not passed on.
                        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
                    }
                }
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Older platforms call only this URL-based overload, so this is where interception
            // happens for them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (webViewClientCallback != null) {
                    WebResourceResponse response = webViewClientCallback.shouldInterceptRequest(view, url);
                    if (response != null) {
                        return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            ResourceInterceptor callback = webViewClientCallback;
            // With an interceptor installed, returning true cancels every navigation, not just the
            // failure URL; only that URL additionally reports an error to the player.
            if (callback != null) {
                WebViewVideoPlayer.CoverImageClient clientCallback = (WebViewVideoPlayer.CoverImageClient) callback;
                // The iframe API reports a failed load through this navigation
                if (!TextUtils.isEmpty(url) && "ytplayer://onYouTubeIframeAPIFailedToLoad".equals(url)) {
                    WeakReference<WebViewVideoPlayer> playerRef = clientCallback.owner;
                    if (playerRef != null && playerRef.get() != null && clientCallback.owner.get().jsHandler != null) {
                        clientCallback.owner.get().jsHandler.onError(url);
                    }
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

}
