/*
 * Hosts one player at a time inside a FrameLayout, routing app calls to it and player events back
 * out. createPlayer builds either a web-view player or a native player with a video surface and
 * places its view at child index 0. It then starts a fresh StateMachine; closePlayer tears the
 * player down and clears the reference. Most getters and setters forward to the current Player and
 * fall back to a default (0, -1, null or 1) when there is none. Player events update the state
 * machine first, then the controller view and the PlayerListener callback, while MessageHandler
 * applies queued background and subtitle work through message codes 8, 9 and 16.
 */
package com.galrifen.bpl;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.extractor.mp4.Mp4Sniffer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.galrifen.bpl.buffer.BufferedProgressHandler;
import com.galrifen.bpl.common.listener.OnStatusListener;
import com.galrifen.bpl.controller.DefaultPlayerControl;
import com.galrifen.bpl.controller.VideoController;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.local.PlayerApi;
import com.galrifen.bpl.local.PlayerStrategy;
import com.galrifen.bpl.local.exo.ExoMediaPlayer;
import com.galrifen.bpl.state.StateMachine;
import com.galrifen.bpl.subtitle.ParseListener;
import com.galrifen.bpl.subtitle.ParseResult;
import com.galrifen.bpl.subtitle.Subtitle;
import com.galrifen.bpl.subtitle.SubtitleParseTask;
import com.galrifen.bpl.surface.VideoSurface;
import com.galrifen.bpl.surface.VideoSurfaceProvider;
import com.galrifen.bpl.utils.LanguageUtils;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.bpl.web.AbstractWebPlayer;
import com.galrifen.bpl.web.WebMediaPlayer;
import com.galrifen.bpl.web.WebPlayerControl;
import com.galrifen.bpl.web.WebViewVideoPlayer;
import com.galrifen.bpl.web.system.SystemWebView;
import com.galrifen.library.encrypt.EncryptIndex;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class MediaPlayerCore extends FrameLayout implements StateProvider, ParseListener {
    /**
     * Last parsed subtitle, set by setSubtitle and handed to the controller view by message 16; it
     * stays null until a parse result arrives.
     */
    public Subtitle cc;
    public Context appContext;
    /**
     * The single active player. It is null before createPlayer and after closePlayer, which is why
     * every forwarding method checks it first.
     */
    public Player player = null;
    /**
     * Optional outside listener; every event method null-checks it before calling.
     */
    public PlayerListener playerCallback;
    /**
     * Copied from createPlayer's controllerDefaultSurface flag. It decides whether buffering
     * updates reach the controller view and which source getLoadingPercentage reads.
     */
    public boolean useLocalCore;
    public SubtitleParseTask subtitleTrack;
    /**
     * Created in init, so it exists before any player; the native player is also given this
     * handler.
     */
    public MessageHandler handler;
    /**
     * Replaced with a new machine on every createPlayer call and null until the first one.
     */
    public StateMachine playerState;
    /**
     * Created only on the first createPlayer call that asks for a controller, then kept across
     * later players.
     */
    public DefaultPlayerControl controllerManager;
    /**
     * Stored and returned as the same array reference that setMediaUrl received.
     */
    public String[] mediaUrls;

    public MediaPlayerCore(Context context) {
        // The view is built on the application context rather than the caller's; init likewise
        // keeps only the application context.
        super(context.getApplicationContext());
        init(context);
    }

    public MediaPlayerCore(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init(context);
    }

    public boolean isSurfaceSupported() {
        // True on API 24 and later. On older releases it is true only when the surface type is not
        // 0; with no player getSurfaceType gives -1, which also passes (-1 != 0).
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || getSurfaceType() != 0;
    }

    public void closePlayer() {
        MediaLog.info("QT_MediaPlayerCore", "closePlayer");
        Player player1 = player;
        // The player's closePlayer runs before its view is removed, and stopPlayback runs after.
        // Only a VideoSurface at index 0 is removed here.
        if (player1 != null) {
            player1.closePlayer();
        }
        if (getChildAt(0) instanceof VideoSurface) {
            removeViewAt(0);
        }
        Player player12 = player;
        if (player12 != null) {
            player12.stopPlayback();
        }
        // After this, every forwarding method returns its default until createPlayer runs again.
        player = null;
    }

    public void createPlayer(int coreType, int surfaceType,boolean supportedController, boolean controllerDefaultSurface) {
        MediaLog.info("QT_MediaPlayerCore",  "create playerType=" + coreType+" surfaceType="+surfaceType);
        // The same flag also sets the native player's mAutoPlay and, for web players, whether a
        // buffer handler is created.
        useLocalCore = controllerDefaultSurface;
        // Only a previous web player is released here; any earlier native player is not touched by
        // this method.
        if (player instanceof WebMediaPlayer) {
            player.release();
        }
        // core types from 2000 upwards are played in a web view
        if (coreType >= 2000) {
            WebMediaPlayer webVideoPlayer = new WebMediaPlayer(appContext);
            webVideoPlayer.mediaPlayerCore = this;
            AbstractWebPlayer abstractWebPlayer = null;
            // The labeled block lets a failed web view creation skip all wiring. abstractWebPlayer
            // stays null, so no view is added, but the WebMediaPlayer is still installed as the
            // player.
            setUp:
            {
                if (webVideoPlayer.webPlayer == null) {
                    SystemWebView systemWebView;
                    try {
                        // The cast holds because mediaPlayerCore was just set to this. Without a
                        // callback, the web view is built with true.
                        PlayerListener callback = ((MediaPlayerCore) webVideoPlayer.mediaPlayerCore).playerCallback;
                        systemWebView = new SystemWebView(webVideoPlayer.context,
                                callback != null ? callback.isSurfaceValid() : true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        systemWebView = null;
                    }
                    if (systemWebView == null) {
                        break setUp;
                    }
                    webVideoPlayer.webPlayer = new WebViewVideoPlayer(webVideoPlayer.context, systemWebView);
                }
                BasePlayer basePlayer = webVideoPlayer.webPlayer;
                WebPlayerControl control = webVideoPlayer.playerControl;
                // All six listener slots point at the same WebPlayerControl, so every web-player
                // event passes through it.
                basePlayer.errorListener = control;
                basePlayer.completionListener = control;
                basePlayer.seekListener = control;
                basePlayer.bufferListener = control;
                basePlayer.preparedListener = control;
                basePlayer.renderListener = control;
                // A BufferedProgressHandler is created and given the WebMediaPlayer as listener
                // only when controllerDefaultSurface is true.
                if (controllerDefaultSurface) {
                    (webVideoPlayer.bufferManager = new BufferedProgressHandler(null, webVideoPlayer.handler))
                            .setListener(webVideoPlayer);
                }
                abstractWebPlayer = webVideoPlayer.webPlayer;
            }
            if (abstractWebPlayer != null) {
                View view = abstractWebPlayer.getWebView();
                if (view != null) {
                    // A view can have only one parent, so the web view is detached from any
                    // earlier container. It is then added at index 0, drawn beneath later children
                    // such as controller views.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    addView(view, 0);

                }
            }
            player = webVideoPlayer;
        } else {
            NativeMediaPlayer nativeMediaPlayer = new NativeMediaPlayer(appContext, handler);
            nativeMediaPlayer.mPlayerCore = this;
            nativeMediaPlayer.mAutoPlay = controllerDefaultSurface;
            nativeMediaPlayer.playerKind = surfaceType;
            // With surfaceType -1 no surface provider or main surface is made here; the null check
            // on mMainSurface below guards that case.
            if (surfaceType != -1) {
                VideoSurfaceProvider surfaceProvider = new VideoSurfaceProvider(nativeMediaPlayer.context);
                nativeMediaPlayer.mMainContainer = surfaceProvider;
                surfaceProvider.player = nativeMediaPlayer;
                surfaceProvider.ready = true;
                nativeMediaPlayer.mMainSurface = surfaceProvider.createSurface(surfaceType);
            }
            // Video size is reset to 0 for the newly built player.
            nativeMediaPlayer.mVideoWidth = 0;
            nativeMediaPlayer.mVideoHeight = 0;
            PlayerStrategy strategy = new PlayerStrategy(nativeMediaPlayer);
            nativeMediaPlayer.playerFactory = strategy;
            // 1000 and 1004 map to 1004. 1008 stays 1008 only when isExoSoftInstalled is true, and
            // otherwise falls back to 1004. Any other type, for example 1002, becomes 1001.
            if (coreType == 1004 || coreType == 1000) {
                strategy.playerType = 1004;
            } else if (coreType == 1008) {
                strategy.playerType = nativeMediaPlayer.isExoSoftInstalled() ? 1008 : 1004;
            } else {
                strategy.playerType = 1001;
            }
            MediaLog.info("QT_MediaPlayerStrategy",
                    "assignPlayerType coreType=" + coreType + ", mPlayerType=" + strategy.playerType);
            VideoSurface surface = nativeMediaPlayer.mMainSurface;
            if (surface != null) {
                surface.initSurface();
            }
            MediaLog.debug("QT_NativeMediaPlayer", "initVideoView assignCoreType=" + coreType
                    + " assignSurfaceType=" + surfaceType + " playerType=" + nativeMediaPlayer.getPlayerType()
                    + " surfaceType=" + nativeMediaPlayer.getSurfaceType());
            // The player starts on black; message 9, posted after start, switches it to
            // transparent.
            nativeMediaPlayer.setBackgroundColor(Color.BLACK);

            View videoView = nativeMediaPlayer.getVideoView();
            if (videoView != null) {
                // Index 0 keeps the video beneath any controller views added later.
                addView(videoView, 0);
            }
            player = nativeMediaPlayer;
        }
        if (supportedController) {
            // An existing manager is reused, so switching players does not rebuild the controller.
            if (controllerManager == null) {
                controllerManager = new DefaultPlayerControl(this);
            }
        }
        // Each player gets a fresh state machine, immediately sent event 4097. onPrepared, onError
        // and onCompletion later send 4099, 4100 and 4101.
        playerState = new StateMachine(this);
        playerState.dispatch(4097);
    }

    public final void init(Context context) {
        appContext = context.getApplicationContext();
        // The QuantumPlayer preferences are opened once per process and cached in a static field,
        // which later instances reuse.
        if (com.google.android.material.internal.c.playerPrefs == null) {
            com.google.android.material.internal.c.playerPrefs = com.didiglobal.booster.instrument.c.getSharedPreferences(
                    appContext.getApplicationContext(), "QuantumPlayer", 0);
        }
        handler = new MessageHandler(this);
        // Black background for the container itself, independent of the player's own background,
        // which messages 8 and 9 change.
        setBackgroundColor(appContext.getResources().getColor(android.R.color.black));
    }

    public boolean isInPlaybackState() {
        return player != null && player.isInPlaybackState();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void dispatchBufferingUpdate(int percentage) {
        // The controller view gets the percentage only when useLocalCore is set; the callback gets
        // it whenever one is registered.
        if (useLocalCore && getControllerView() != null) {
            getControllerView().onBufferingUpdate(percentage);
        }
        if (playerCallback != null) {
            playerCallback.onBufferingUpdate(percentage);
        }
    }

    public List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> getAttachments() {
        if (player != null) {
            return player.getAttachments();
        }
        return null;
    }

    public TrackFormat getAudioFormat() {
        if (player != null) {
            return player.getCurrentMedia();
        }
        return null;
    }

    public String getBrand() {
        // Stays empty unless the player is native and backed by an ExoMediaPlayer; in that case a
        // static value from Mp4Sniffer is returned.
        String value = "";
        if (player != null && player instanceof NativeMediaPlayer) {
            PlayerApi playerApi = ((NativeMediaPlayer) player).mPlayer;
            if (playerApi != null && playerApi instanceof ExoMediaPlayer) {
                ExoMediaPlayer exoMediaPlayer = (ExoMediaPlayer) playerApi;
                value = Mp4Sniffer.b;
            }
        }
        return value;
    }

    public int getBufferPercentage() {
        if (player != null) {
            return player.getBufferPercentage();
        }
        return 0;
    }

    public Subtitle getCC() {
        return cc;
    }

    public VideoController getControllerView() {
        if (controllerManager != null) {
            return controllerManager.controllerView;
        }
        return null;
    }

    @Override
    public int getCurrState() {
        // -1 means no state machine exists yet, before the first createPlayer.
        if (playerState != null) {
            return playerState.currentStateId;
        }
        return -1;
    }

    public void getCurrentFrame() {
        if (player != null) {
            player.startBuffering();
        }
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    public long getEffectSubtitleNum() {
        if (player != null) {
            return player.getBitrate();
        }
        return 0L;
    }

    public Object getFormat() {
        // Only a native player backed by an ExoMediaPlayer with a live SimpleExoPlayer yields a
        // format; every other case returns null.
        if (player != null && player instanceof NativeMediaPlayer) {
            PlayerApi playerApi = ((NativeMediaPlayer) player).mPlayer;
            if (playerApi != null && playerApi instanceof ExoMediaPlayer) {
                ExoMediaPlayer exoMediaPlayer = (ExoMediaPlayer) playerApi;
                SimpleExoPlayer exoPlayer = exoMediaPlayer.exoPlayer;
                if (exoPlayer != null) {
                    return exoPlayer.getVideoFormat();
                }
                return null;
            }
        }
        return null;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    public int getLoadingPercentage() {
        // With useLocalCore set, the value comes from the player's getSurfaceId, and a missing
        // player gives 0 without consulting the callback. Otherwise it comes from the callback's
        // getDecoderType.
        if (useLocalCore) {
            Player player1 = player;
            if (player1 != null) {
                return player1.getSurfaceId();
            }
        } else if (playerCallback != null) {
            return playerCallback.getDecoderType();
        }
        return 0;
    }

    public String[] getMediaUrl() {
        return mediaUrls;
    }

    public int getPlayerType() {
        if (player != null) {
            return player.getPlayerType();
        }
        return -1;
    }

    public int getPrevState() {
        if (playerState != null) {
            return playerState.previousStateId;
        }
        return -1;
    }

    public int getSurfaceState() {
        if (player != null) {
            return player.getCurrentIndex();
        }
        return 0;
    }

    public int getSurfaceType() {
        if (player != null) {
            return player.getSurfaceType();
        }
        return -1;
    }

    public VideoSurface getSurfaceView() {
        if (player != null && player instanceof NativeMediaPlayer) {
            return (VideoSurface) ((NativeMediaPlayer) player).getVideoView();
        }
        return null;
    }

    public MediaGroup getTrackInfo() {
        if (player != null) {
            return player.getCurrentTrackInfo();
        }
        return null;
    }

    public TrackFormat getVideoFormat() {
        if (player != null) {
            return player.getMediaInfo();
        }
        return null;
    }

    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    public int getVideoMode() {
        if (player != null) {
            // Defaults to 1 for no player, a web player, or a native player without a main
            // container. Otherwise it returns the container's videoMode, which setVideoMode
            // writes.
            int videoMode = 1;
            if (player instanceof NativeMediaPlayer) {
                VideoSurfaceProvider mSurfaceProvider = ((NativeMediaPlayer) player).mMainContainer;
                return mSurfaceProvider != null ? mSurfaceProvider.videoMode : videoMode;
            }
            return videoMode;
        }
        return 1;
    }

    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    public void onCompletion() {
        MediaLog.debug("QT_MediaPlayerCore", "onCompletion");
        // The state machine is told about completion before the callback's onSurfaceReady runs.
        if (playerState != null) {
            playerState.dispatch(4101);
        }
        if (playerCallback != null) {
            playerCallback.onSurfaceReady();
        }
    }

    public boolean onError(int what, int extra,String errorMsg,int dataSource) {
        MediaLog.info("QT_MediaPlayerCore", "onError");
        // Errors arriving in state 6 are ignored and return false. Otherwise the state machine
        // gets 4100, the callback's selectDecoder receives all four values, and true is returned.
        if (getCurrState() == 6) {
            return false;
        }
        if (playerState != null) {
            playerState.dispatch(4100);
        }
        if (playerCallback != null) {
            playerCallback.selectDecoder(what, extra, errorMsg, dataSource);
        }
        return true;
    }

    public void onMediaInfoBufferingEnd2() {
        MediaLog.info("QT_MediaPlayerCore", "onMediaInfoBufferingEnd");
        if (playerState != null) {
            // The state machine's started flag tracks buffering: onMediaInfoBufferingStart2 sets
            // it and this method clears it, both before the controller and callback are notified.
            playerState.started = false;
        }
        if (getControllerView() != null) {
            getControllerView().onMediaInfoBufferingEnd();
        }
        if (playerCallback != null) {
            playerCallback.onMediaInfoBufferingEnd();
        }
    }

    public void onMediaInfoBufferingStart2() {
        MediaLog.info("QT_MediaPlayerCore", "onMediaInfoBufferingStart");
        if (playerState != null) {
            playerState.started = true;
        }
        if (getControllerView() != null) {
            getControllerView().onMediaInfoBufferingStart();
        }
        if (playerCallback != null) {
            playerCallback.onMediaInfoBufferingStart();
        }
    }

    public void onPrepared(int playerType) {
        MediaLog.info("QT_MediaPlayerCore", "onPrepared");
        if (playerState != null) {
            // State moves on first, so listeners that query getCurrState during onSurfaceType
            // already see the prepared event applied.
            playerState.dispatch(4099);
        }
        if (playerCallback != null) {
            playerCallback.onSurfaceType(playerType);
            // When reportsFirstFrame is false for the current player type, the callback gets
            // onRenderedFirstFrame here at prepare time. The controller view is not told in this
            // path.
            if(!LanguageUtils.reportsFirstFrame(getPlayerType()))
            {
                playerCallback.onRenderedFirstFrame();
            }
        }
    }

    public void onVideoRenderedFirstFrame() {
        MediaLog.debug("QT_MediaPlayerCore", "onVideoRenderedFirstFrame");
        // Both the controller view and the callback are told here, unlike the prepare-time path
        // above.
        if (getControllerView() != null) {
            getControllerView().renderedFirstFrame();
        }
        if (playerCallback != null) {
            playerCallback.onRenderedFirstFrame();
        }
    }

    public void removeControllerView() {
        MediaLog.info("QT_MediaPlayerCore", "removeControllerView");
        DefaultPlayerControl manager = controllerManager;
        if (manager != null) {
            MediaLog.info("QT_PlayerControllerViewManager", "remove");
            VideoController controller = manager.controllerView;
            // The controller is destroyed and cleared only when both it and the manager's
            // container exist. The manager itself is kept, so getControllerView returns null
            // afterwards.
            if (controller != null && manager.container != null) {
                View view = controller.getView();
                if (view != null) {
                    manager.container.removeView(view);
                }
                manager.controllerView.destroy();
                manager.controllerView = null;
            }
        }
    }

    public void seekTo(int position) {
        MediaLog.info("QT_MediaPlayerCore", "seekTo msec=" + position);
        if (player != null) {
            player.seekTo(position);
        }
    }

    public void startPlayback() {
        MediaLog.info("QT_MediaPlayerCore", "setPlayState");
        if (player == null) {
            return;
        }
        // After start, message 9 is scheduled 100 ms later to make the player background
        // transparent. Any pending 9 is dropped first, so repeated starts leave just one queued.
        player.start();
        if (handler != null) {
            handler.removeMessages(9);
            handler.sendEmptyMessageDelayed(9, 100L);
        }
        // Player type 2001 returns here, so the controller's playingState and the callback's
        // onReady are not called for it.
        if (player.getPlayerType() == 2001) {
            return;
        }
        if (getControllerView() != null) {
            getControllerView().playingState();
        }
        if (playerCallback != null) {
            playerCallback.onReady();
        }
    }

    public void setSubtitle(ParseResult parseResult) {
        // parseResult must not be null; its subtitle replaces cc even when that subtitle is null.
        cc = parseResult.subtitle;
        if (playerCallback != null) {
            playerCallback.onSubtitleParsed(parseResult);
        }
        // Message 16 is re-queued so only one is pending. When handled, it passes cc to the
        // controller only if playback is active and a controller exists, and it is not retried
        // otherwise.
        if (handler != null) {
            handler.removeMessages(16);
            handler.sendEmptyMessage(16);
        }
    }

    public void setEncryptIndex(EncryptIndex index) {
        if (player != null) {
            player.attachEncryptIndex(index);
        }
    }

    public void setHttpHeaders(Map<String, String> headers) {
        if (player != null) {
            player.setRequestHeaders(headers);
        }
    }

    public void setIsCache(boolean isCache) {
        if (player != null) {
            player.setPreviewMode(isCache);
        }
    }

    public void setLooping(boolean looping) {
        if (player != null) {
            player.setFullscreen(looping);
        }
    }

    public void setMediaPlayerCallback(PlayerListener callback) {
        MediaLog.info("QT_MediaPlayerCore", "setMediaPlayerCallback");
        playerCallback = callback;
    }

    public void setMediaUrl(String[] urls) {
        mediaUrls = urls;
    }

    public void setMute(boolean z) {
        if (player != null) {
            player.setMute(z);
        }
    }

    public void setOnPcmDataListener(OnStatusListener pcmLis) {
        // Only native players have a PlayerApi to take the PCM listener; for web players the call
        // does nothing.
        if (player != null && player != null && player instanceof NativeMediaPlayer) {
            PlayerApi api = ((NativeMediaPlayer) player).mPlayer;
            if (api != null) {
                api.setOnPcmDataListener(pcmLis);
            }
        }
    }

    public void setPlaySpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    public void setPureAudioMode(boolean z) {
        if (player != null && player instanceof NativeMediaPlayer) {
            PlayerApi mPlayerApi = ((NativeMediaPlayer) player).mPlayer;
            if (mPlayerApi != null && mPlayerApi instanceof ExoMediaPlayer) {
                ExoMediaPlayer exoMediaPlayer = (ExoMediaPlayer) mPlayerApi;
                // This flag is set whenever the backend is an ExoMediaPlayer, even if its
                // SimpleExoPlayer is missing.
                exoMediaPlayer.seekOnAudioFirstFrame = z;
                SimpleExoPlayer exoPlayer = exoMediaPlayer.exoPlayer;
                if (exoPlayer != null) {
                    // The cast assumes the player was built with a DefaultTrackSelector.
                    DefaultTrackSelector defaultTrackSelector = (DefaultTrackSelector) exoPlayer.getTrackSelector();
                    if (defaultTrackSelector != null && exoPlayer.getRendererCount() > 0) {
                        DefaultTrackSelector.ParametersBuilder builder = defaultTrackSelector.buildUponParameters();
                        int i = 0;
                        while (true) {
                            // Each renderer of the video type is disabled when z is true and
                            // re-enabled when false. For renderer types 2, 1, 3, only index 0
                            // changes.
                            if (i >= exoPlayer.getRendererCount()) {
                                break;
                            }
                            // track type 2 is video
                            if (2 == exoPlayer.getRendererType(i)) {
                                builder.setRendererDisabled(i, z);
                            }
                            i++;
                        }
                        // Nothing takes effect until the rebuilt parameters are set on the
                        // selector.
                        defaultTrackSelector.setParameters(builder.build());
                    }
                }
            }
        }
    }

    public void setRealUrl(String playUrl) {
        if (player != null) {
            player.setDataSource(playUrl);
        }
    }

    public void setScale(float ratio) {
        // When surfaces are unsupported (below API 24 with surface type 0), scaling is skipped
        // entirely.
        if (!isSurfaceSupported()) {
            return;
        }
        if (player != null && player instanceof NativeMediaPlayer) {
            NativeMediaPlayer nativeMediaPlayer = (NativeMediaPlayer) player;
            // The ratio is stored on the native player and applied to both the main and sub
            // containers when they exist.
            nativeMediaPlayer.mScale = ratio;
            VideoSurfaceProvider mainContainer = nativeMediaPlayer.mMainContainer;
            if (mainContainer != null) {
                mainContainer.setScale(ratio);
            }
            VideoSurfaceProvider subContainer = nativeMediaPlayer.mSubContainer;
            if (subContainer != null) {
                subContainer.setScale(ratio);
            }
        }
    }

    /**
     * The fork multiplied the offset by 1000 and applied it to every renderer, not only subtitle
     * ones (1500 became 1,500,000). Here it is only logged; SubtitleOffsetHandler also hands it to
     * the subtitle controller, which shifts the cues.
     */
    public void setSubtitleOffset(long offset) {
        if (player != null && player instanceof NativeMediaPlayer) {
            PlayerApi api = ((NativeMediaPlayer) player).mPlayer;
            if (api != null && api instanceof ExoMediaPlayer) {
                // ExoPlayer 2.14.2 exposes neither its renderers nor the fork's per-renderer
                // setTimeOffset, so offset * 1000 reaches no renderer.
                MediaLog.info("QT_MediaPlayerCore", "setSubtitleOffset not applied offset=" + offset * 1000);
            }
        }
    }

    public void setVideoLayout(int videoMode) {
        MediaLog.info("QT_MediaPlayerCore", "setVideoLayout mode=" + videoMode);
        if (player != null) {
            player.setVideoLayout(videoMode);
        }
    }

    public void setVideoMode(int mode) {
        // The mode is stored on the native player and copied to each existing container, where
        // getVideoMode later reads it back. Web players are left unchanged.
        if (player != null && player instanceof NativeMediaPlayer) {
            NativeMediaPlayer nativeMediaPlayer = (NativeMediaPlayer) player;
            nativeMediaPlayer.mCurrentLayout = mode;
            String str = "QT_NativeMediaPlayer";
            Log.e(str, "setVideoMode:" + nativeMediaPlayer.mCurrentLayout);
            if (nativeMediaPlayer.mMainContainer != null) {
                Log.e(str, "mSurfaceProvider setVideoMode:" + nativeMediaPlayer.mCurrentLayout);
                nativeMediaPlayer.mMainContainer.videoMode = mode;
            }
            if (nativeMediaPlayer.mSubContainer != null) {
                Log.e(str, "mSubtitleSurfaceProvider setVideoMode:" + nativeMediaPlayer.mCurrentLayout);
                nativeMediaPlayer.mSubContainer.videoMode = mode;
            }
        }
    }

    /**
     * Holds the core through a weak reference; each message first checks it and is dropped if the
     * core is gone.
     */
    public class MessageHandler extends Handler {
        public WeakReference<MediaPlayerCore> mediaPlayerCoreWeakReference;

        public MessageHandler(MediaPlayerCore core) {
            mediaPlayerCoreWeakReference = new WeakReference<>(core);
        }

        @Override
        public void handleMessage(Message message) {
            MediaPlayerCore playerCore = mediaPlayerCoreWeakReference.get();
            if (playerCore == null) {
                return;
            }
            int mainColor;
            switch (message.what) {
                // Code 8 restores a black player background.
                case 8:
                    if (playerCore.player == null) {
                        return;
                    }
                    mainColor = Color.BLACK;
                    playerCore.player.setBackgroundColor(mainColor);
                    return;
                case 9:
                    // Code 9 first cancels any pending 8, so a queued 8 cannot turn the background
                    // black again after playback starts.
                    removeMessages(8);
                    if (playerCore.player == null) {
                        return;
                    }
                    mainColor = Color.TRANSPARENT;
                    playerCore.player.setBackgroundColor(mainColor);
                    return;
                case 16:
                    // Code 16 hands the current subtitle to the controller only while playback is
                    // active and a controller view exists.
                    if (!playerCore.isInPlaybackState() || playerCore.getControllerView() == null) {
                        return;
                    }
                    if (playerCore.cc != null) {
                        playerCore.getControllerView().addTimedTextSource(playerCore.cc);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
