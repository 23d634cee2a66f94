/*
 * Plays videos inside a WebView by loading an HTML page template and then driving it with
 * "javascript:" URLs. The constructor installs a resource interceptor and a JS error handler, and
 * when any network is connected it loads the template once through playVideo. Most control calls
 * (seek, pause, start, mute, speed) send a script call only while playerReady is true; before
 * that, playVideo and seekTo keep the id and parameters in fields, which ReplayTask can later pass
 * to executePlay. The flags are shared between these methods and the inner handler classes.
 * release destroys the WebView and clears the flags.
 */
package com.galrifen.bpl.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import com.veltetor.videoplaymd.R;
import com.galrifen.bpl.Player.PlayerState;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.bpl.web.ytb.YtbAppContext;
import com.galrifen.bpl.web.ytb.YtbPlaceholder;
import com.google.android.exoplayer2.util.Util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class WebViewVideoPlayer extends AbstractWebPlayer {

    private static final String QT_TAG = "QT_YoutubeWebPlayer";

    /**
     * Gates the script calls; while false, playVideo takes the template-loading path and seekTo
     * re-routes through playVideo instead of sending onSeekTo.
     */
    public boolean playerReady;
    public boolean playbackStarted;
    public boolean initialized;
    public boolean loadPending;
    /**
     * Keeps playVideo from reloading the template more than once; onError clears it while the
     * player isn't ready, and release clears it too.
     */
    public boolean htmlLoaded;
    /**
     * Set when seekTo sends onSeekTo to a ready player, and cleared at the end of construction.
     */
    public boolean seekPending;

    public int bufferPercentage;

    public PlayerState state = PlayerState.NONE;
    public YtbPlaceholder placeholder;

    /**
     * Parameters of the last playVideo call, such as the start_seconds entry built by seekTo;
     * ReplayTask hands them back to executePlay with videoUrl.
     */
    public Map<String, String> extraParams;

    public String videoUrl;
    public JsErrorHandler jsHandler;

    public WebViewVideoPlayer(Context context, WebCore webCore) {
        super(context, webCore);
        // The shared context is created lazily here, and again in the interceptor if it is still
        // absent.
        if (YtbAppContext.instance == null) {
            YtbAppContext.instance = new YtbAppContext(context);
        }
        YtbAppContext ytbAppContext = YtbAppContext.instance;
        webView.setWebViewClientCallBack(new CoverImageClient(this));
        placeholder = new YtbPlaceholder();
        jsHandler = new JsErrorHandler();
        webView.setJsHandler(jsHandler);
        // hasConnect becomes true if the active network is connected, otherwise if any entry from
        // getAllNetworkInfo is connected; any exception leaves it false.
        boolean hasConnect = false;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo netinfo = manager.getActiveNetworkInfo();
                if (netinfo != null && netinfo.isConnected()) {
                    hasConnect = true;
                } else {
                    netinfo = null;
                    NetworkInfo[] infos = manager.getAllNetworkInfo();
                    if (infos != null) {
                        for (int i = 0; i < infos.length; ++i) {
                            if (infos[i] != null && infos[i].isConnected()) {
                                netinfo = infos[i];
                                hasConnect = true;
                                break;
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hasConnect) {
            MediaLog.info(QT_TAG, "setUrl url=");
            // With playerReady still false, this call loads the template; the empty id would make
            // executePlay do nothing anyway.
            playVideo("", null);
            // Set after playVideo, which clears it, so onError ignores errors from this preload
            // until the next playVideo call.
            loadPending = true;
        }
        seekPending = false;
    }


    @Override
    public void setFullscreen(boolean loop) {
        if (webView != null && playerReady) {
            webView.loadUrl("javascript:setLoop(" + loop + ")");
            MediaLog.info(QT_TAG, "setLooping=" + loop);
        }
    }

    /**
     * Clears per-video state only; videoUrl, playerReady and htmlLoaded survive, which release
     * resets itself.
     */
    public void resetState() {
        bufferPercentage = 0;
        state = PlayerState.NONE;
        playbackStarted = false;
        initialized = false;
        extraParams = null;
    }

    /**
     * Records the id and headers and resets the start flags, then either plays at once on a ready
     * player or loads the template if it has not been loaded yet.
     */
    public final void playVideo(String videoId, Map<String, String> extraRequestHeaders) {
        MediaLog.info(QT_TAG, "playVideo url=" + videoId);
        playbackStarted = false;
        initialized = false;
        videoUrl = videoId;
        loadPending = false;
        extraParams = extraRequestHeaders;
        if (playerReady) {
            executePlay(videoId, extraRequestHeaders);
            return;
        }
        if (!htmlLoaded) {
            InputStream is = null;
            String embed_code = "";
            try {
                is = context.getResources().openRawResource(R.raw.d);
                if (is != null) {
                    InputStreamReader isr = new InputStreamReader(is, "utf-8");
                    BufferedReader br = new BufferedReader(isr);
                    StringBuilder sb = new StringBuilder("");
                    String line = null;
                    while ((line = br.readLine()) != null) {
                        sb.append(line);
                        sb.append("\n");
                    }
                    is.close();
                    embed_code = sb.toString();
                    embed_code = embed_code.replace("[BG_COLOR]", "#000000");
                    embed_code = embed_code.replace("[AUTO_PLAY]", String.valueOf(1));
                    embed_code = embed_code.replace("[AUTO_HIDE]", String.valueOf(1));
                    embed_code = embed_code.replace("[REL]", String.valueOf(1));
                    embed_code = embed_code.replace("[SHOW_INFO]", String.valueOf(0));
                    embed_code = embed_code.replace("[ENABLE_JS_API]", String.valueOf(1));
                    embed_code = embed_code.replace("[DISABLE_KB]", String.valueOf(1));
                    embed_code = embed_code.replace("[IV_LOAD_POLICY]", String.valueOf(3));
                    embed_code = embed_code.replace("[ORIGIN]", "http://www.youtube.com");
                    embed_code = embed_code.replace("[FS]", String.valueOf(1));
                    embed_code = embed_code.replace("[CONTROLS]", String.valueOf(0));
                    MediaLog.info(QT_TAG, embed_code);
                }
            } catch (Exception e) {
                e.printStackTrace();
                embed_code = "";
            } finally {
                Util.closeQuietly(is);
            }
            // The page is loaded with this base URL, which is also the value substituted for
            // [ORIGIN].
            webView.loadDataWithBaseURL("http://www.youtube.com", embed_code, "text/html", "utf-8", null);
            htmlLoaded = true;
        }
    }

    @Override
    public void release() {
        // pause runs first because it still needs the WebView that is destroyed below.
        pause();
        MediaLog.info(QT_TAG, "stop");
        if (playerReady) {
            webView.loadUrl("javascript:onVideoStop()");
        }
        duration = 0;
        position = 0;
        if (renderListener != null) {
            WebPlayerDelegate mediaPlayer = (WebPlayerDelegate) renderListener;
            MediaLog.info("QT_WebMediaPlayer", "onDestroy");
        }
        completionListener = null;
        errorListener = null;
        seekListener = null;
        bufferListener = null;
        preparedListener = null;
        renderListener = null;
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        // resetState is followed by resets of the fields it leaves alone, so a later playVideo
        // starts from a fresh template load.
        resetState();
        state = PlayerState.NONE;
        playbackStarted = false;
        initialized = false;
        videoUrl = null;
        playerReady = false;
        htmlLoaded = false;
        extraParams = null;
    }

    @Override
    public int getPlayerType() {
        return 2001;
    }

    @Override
    public void startBuffering() {

    }

    @Override
    public void closePlayer() {
        release();
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {

    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public void requestVideoFocus() {
        View webView = getWebView();
        if (webView != null) {
            webView.requestFocus();
        }
    }

    @Override
    public int getSurfaceType() {
        return 0;
    }

    @Override
    public void closeSource() {
        release();
    }

    @Override
    public boolean isInPlaybackState() {
        // CUED is set by executePlay, so a just-loaded video already counts as in playback.
        return (state == PlayerState.CUED || state == PlayerState.PAUSED || state == PlayerState.BUFFERING
                || state == PlayerState.PLAYING);
    }

    @Override
    public void setSpeed(float speed) {
        if (webView != null && playerReady && speed > 0.0f) {
            webView.loadUrl("javascript:setPlaybackRate(" + speed + ")");
            MediaLog.info(QT_TAG, "setPlaySpeed=" + speed);
        }
    }

    @Override
    public boolean isPlaying() {
        return state == PlayerState.PLAYING;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public void setVideoLayout(int trackId) {

    }

    @Override
    public void openVideo(String[] headers) {
        // Only the first element is kept; an empty array throws ArrayIndexOutOfBoundsException.
        videoUrl = headers[0];
    }

    @Override
    public int isSeekable() {
        return 1;
    }

    /**
     * Rewinds through seekTo(0): a ready player gets onSeekTo(0), otherwise playVideo is called
     * again with start_seconds "0".
     */
    @Override
    public void prepare() {
        if (!playerReady) {
            resetState();
        }
        position = 0;
        bufferPercentage = 0;
        seekTo(0);
    }

    @Override
    public boolean isPrepared() {
        return true;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        View webView = getWebView();
        if (webView != null) {
            webView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        View webView = getWebView();
        if (webView != null) {
            webView.setBackgroundColor(color);
        }
    }

    @Override
    public int getSurfaceId() {
        return 0;
    }

    @Override
    public boolean seekTo(int ms) {
        MediaLog.info(QT_TAG, "seekTo position=" + ms);
        if (playerReady) {
            // position keeps the exact milliseconds, while the page gets whole seconds.
            position = ms;
            webView.loadUrl("javascript:onSeekTo(" + (int) (ms / 1000f) + ")");
            seekPending = true;
        } else {
            // This local map replaces any extra parameters from the previous playVideo call.
            Map<String, String> extraParams = new HashMap<>();
            extraParams.put("start_seconds", String.valueOf((int) (ms / 1000f)));
            // Reuses the stored videoUrl, which may be null or empty before any video was set, in
            // which case executePlay ignores it.
            playVideo(videoUrl, extraParams);
        }
        return true;
    }

    @Override
    public void start() {
        MediaLog.info(QT_TAG, "start");
        // onVideoPlay is sent only after playback has started once; the listener below is notified
        // with message 10000 regardless.
        if (playerReady && playbackStarted) {
            webView.loadUrl("javascript:onVideoPlay()");
        }
        if (bufferListener != null) {
            WebPlayerDelegate mediaPlayer = (WebPlayerDelegate) bufferListener;
            MediaLog.info("QT_WebMediaPlayer", "onStart");
            mediaPlayer.player.dispatchMessage(10000, null);
        }
    }

    @Override
    public void pause() {
        MediaLog.info(QT_TAG, "pause");
        // Skipped before the page is ready and when already paused, which also keeps release from
        // touching a missing player.
        if (!playerReady || state == PlayerState.PAUSED) {
            return;
        }
        webView.loadUrl("javascript:onVideoPause()");
    }

    @Override
    public void setMute(boolean isMute) {
        if (webView != null && playerReady) {
            MediaLog.info(QT_TAG, "setMute=" + isMute);
            webView.loadUrl("javascript:setMute(" + isMute + ")");
        }
    }

    /**
     * Empty or null ids are ignored. A start_seconds value that is not an integer throws
     * NumberFormatException from Integer.valueOf.
     */
    public void executePlay(String url, Map<String, String> params) {
        MediaLog.info(QT_TAG, "executePlay url=" + url);
        if (!TextUtils.isEmpty(url)) {
            int startSeconds = 0;
            if (params != null && params.containsKey("start_seconds")) {
                startSeconds = Integer.valueOf(params.get("start_seconds"));
            }
            state = PlayerState.CUED;
            // Escape the id so it cannot break out of the JavaScript string literal
            String safeUrl = url.replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:loadVideo('" + safeUrl + "'," + startSeconds + ")");
            // position is set from the requested start, so "30" gives 30000 ms before the page
            // reports anything.
            position = (int) (1000L * startSeconds);
        }
    }

    /**
     * Installed as the WebView client callback; it answers only the image and icon URLs below and
     * leaves the rest to the WebView.
     */
    public class CoverImageClient extends WebCore.ResourceInterceptor {
        public WeakReference<WebViewVideoPlayer> owner;

        public CoverImageClient(WebViewVideoPlayer player) {
            owner = new WeakReference<>(player);
        }

        // Cover images and icons get an empty response instead of being fetched
        @Override
        public WebResourceResponse shouldInterceptRequest(View view, String url) {
            // The shared context is created here too if the constructor's instance has since been
            // cleared.
            if (YtbAppContext.instance == null) {
                YtbAppContext.instance = new YtbAppContext(WebViewVideoPlayer.this.context);
            }
            WebResourceResponse response;
            // Suffix matching catches names such as "hqdefault.jpg" as well as "default.jpg", and
            // any ".png" resource.
            if (!TextUtils.isEmpty(url)
                    && (url.endsWith("default.jpg") || url.endsWith("favicon.ico") || url.endsWith(".png"))) {
                MediaLog.info(YtbAppContext.TAG, "load video cover image from local: " + url);
                // The response has no encoding and no data stream, so nothing is downloaded for
                // these URLs.
                response = new WebResourceResponse("image/png", null, null);
            } else {
                response = null;
            }
            return response != null ? response : null;
        }
    }

    public class JsErrorHandler implements JsHandler {

        // Enclosing player, read by ReplayTask
        public final WebViewVideoPlayer outer = WebViewVideoPlayer.this;

        /**
         * Clearing htmlLoaded while not ready lets the next playVideo reload the template; errors
         * during the constructor's preload are then dropped.
         */
        public void onError(String error) {
            if (!playerReady) {
                htmlLoaded = false;
            }
            if (loadPending) {
                return;
            }
            MediaLog.info(QT_TAG, "onError: " + error);
            if (completionListener != null) {
                WebPlayerDelegate mediaPlayer = (WebPlayerDelegate) completionListener;
                MediaLog.info("QT_WebMediaPlayer", "onError: what=1002;extra=" + error);
                // The error text travels in obj and the code 1002 in the data bundle, dispatched
                // to the player as message 10004.
                Message message = Message.obtain();
                message.obj = error;
                message.getData().putInt("error_code", 1002);
                mediaPlayer.player.dispatchMessage(10004, message);
            }
        }
    }

}
