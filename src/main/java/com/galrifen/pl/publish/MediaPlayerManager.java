/*
 * Drives one playback session in a fixed order. makePlayer picks and builds the core, takes audio
 * focus and hooks up the receiver. startPlay feeds the URLs, headers and start position through a
 * pause, reset, seek, idle and start run of state-machine events, and releaseAll takes the same
 * pieces apart. Core callbacks stamp write-once timings into stat, which resetStat clears, and
 * drive the buffered-progress handler, subtitles and danmaku before passing on to the host. Errors
 * reach selectDecoder, which uses playerFlags to restart on 1008, 1004 or 1001, or else reports to
 * the host. Headset, bluetooth, screen and focus events feed back into playerStart and
 * playerPause, gated by screenOn, window focus and the audio-only flags.
 */
package com.galrifen.pl.publish;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.veltetor.videoplaymd.R;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.Player;
import com.galrifen.bpl.PlayerHelper;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.common.listener.LogListener;
import com.galrifen.bpl.common.util.LogUtils;
import com.galrifen.bpl.controller.DefaultPlayerControl;
import com.galrifen.bpl.controller.VideoController;
import com.galrifen.bpl.danmaku.controller.DanmakuRenderer;
import com.galrifen.bpl.danmaku.utils.DanmakuIdPool;
import com.galrifen.bpl.danmaku.view.DanmakuRenderState;
import com.galrifen.bpl.danmaku.view.ZGDanmakuView;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.MediaItem;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.bpl.frame.VideoFrameRetriever;
import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.local.PlayerApi;
import com.galrifen.bpl.local.exo.ExoMediaPlayer;
import com.galrifen.bpl.local.exo.ExoMediaSource;
import com.galrifen.bpl.local.system.SystemMediaPlayer;
import com.galrifen.bpl.metadata.MetadataInfo;
import com.galrifen.bpl.metadata.MetadataRetriever;
import com.galrifen.bpl.preview.PreviewHandler;
import com.galrifen.bpl.state.StateMachine;
import com.galrifen.bpl.subtitle.ParseResult;
import com.galrifen.bpl.subtitle.StyledCue;
import com.galrifen.bpl.subtitle.SubtitleParseTask;
import com.galrifen.bpl.surface.VideoSurface;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.bpl.web.WebMediaPlayer;
import com.galrifen.base.utils.PlayParamsUtils;
import com.galrifen.feature.base.publish.PublishHostLocator;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.library.encrypt.decryption.DataSourceUtils;
import com.galrifen.pl.buffer.BufferedProgressHandler;
import com.galrifen.pl.buffer.ProgressListener;
import com.galrifen.pl.danmaku.DanmakuController;
import com.galrifen.pl.danmaku.DanmakuInputPanel;
import com.galrifen.pl.danmaku.DanmakuModel;
import com.galrifen.pl.danmaku.DanmakuLineCounter;
import com.galrifen.pl.danmaku.PlayerCallback;
import com.galrifen.pl.host.PlayerHost;
import com.galrifen.pl.publish.PlayerManagerParams.PlayerConfig;
import com.galrifen.pl.publish.PublishParams.PlayStartParams;
import com.galrifen.pl.screen.ScreenSwitchProxy;
import com.galrifen.pl.sensor.AutoRotateController;
import com.galrifen.player.server.LocalHttpServer;
import com.galrifen.player.stat.PlayStats;
import com.galrifen.player.stat.PlayerSwitchStat;
import com.galrifen.pl.utils.AudioFocusListener;
import com.galrifen.pl.utils.AudioFocusController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges one MediaPlayerCore and its host. It relays core callbacks to params.callBack, keeps the
 * start-up and buffering stats in stat, owns audio focus and the headset, screen and bluetooth
 * receivers, and switches to another core when playback fails. Most methods read params and
 * player, so makePlayer must run before playback calls.
 */
public class MediaPlayerManager implements PlayerListener, PlayerCallback,
        AudioFocusController.FocusCallback, ProgressListener {
    /**
     * headsetReceiver is registered with each of these four filters in makePlayer and unregistered
     * once in releaseAll. onReceive tells the events apart by the "state" extra and the intent
     * action, not by which filter matched.
     */
    public static final IntentFilter headsetFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
    public static final IntentFilter screenOnFilter = new IntentFilter("android.intent.action.SCREEN_ON");
    public static final IntentFilter screenOffFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
    public static final IntentFilter bluetoothFilter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");

    /**
     * Used as given. The danmaku, receiver and focus handlers only resume or build views when it
     * is an Activity; the receiver and audio focus use its application context.
     */
    public Context context;
    public PlayerConfig params;
    public MediaPlayerCore player;

    /**
     * Error code of the Exo-family core that was left for core 1001. If 1001 then fails too,
     * selectDecoder adds it to the new code, so 3 stored here and a new 5 report 8.
     */
    public int lastErrCode;
    // bit mask of the player cores already tried for the current media
    public int playerFlags;
    /**
     * Set by selectDecoder from an UnsupportedFormatException message: seven characters starting
     * at the "-->" marker.
     */
    public String lastUrl;
    /**
     * Maps each failing core type, as a string key, to its last errCode. It is sent to the host
     * through onSourceWarning and then set back to null, so a later report starts a new map.
     */
    public JSONObject errorJson;

    /**
     * Kept up to date by headsetReceiver from SCREEN_ON and SCREEN_OFF. Plugging in a headset or
     * connecting bluetooth only resumes playback while it is true.
     */
    public boolean screenOn = true;
    /**
     * Set when a transient focus loss pauses audio-only playback that was playing. The next focus
     * gain consumes it and resumes; video playback does not use this flag.
     */
    public boolean continueToPlay;

    /**
     * Created once in makePlayer and reused across core switches. Its timing fields are guarded by
     * zero or empty checks, so each is written once until resetStat clears them.
     */
    public PlayerSwitchStat stat;
    public MetadataInfo metadata;
    public ScreenSwitchProxy screenSwitch;

    /**
     * Last session id from the core. Once it is non-zero, playerStart hands it to the host again
     * on each start.
     */
    public int audioSessionId;
    public boolean firstFrameShown;
    public VideoFrameRetriever frame;
    public PreviewHandler preview;

    public DanmakuController danmakuHelper;
    public AudioFocusController audioFocusHelper;
    public AutoRotateController sensor;
    public LogListener log;
    /**
     * Created in onAudioTrackChanged only when the inner player reports looping. While it is null,
     * onBufferingUpdate forwards raw percentages to the host.
     */
    public BufferedProgressHandler bufferedProgress;
    public long cacheStartTime;

    public MediaPlayerManager(Context context) {
        this.context = context;
        // Only the log field holds the new listener strongly; MediaLog and LogUtils get weak
        // references, so dropping log in releaseAll lets it go. References left by an earlier
        // manager are cleared first, so the newest manager owns both hooks.
        LogListener logListener = log = new com.galrifen.pl.log.LogListener();
        WeakReference<LogListener> oldLogRef = MediaLog.listenerRef;
        if (oldLogRef != null) {
            oldLogRef.clear();
            MediaLog.listenerRef = null;
        }
        MediaLog.listenerRef = new WeakReference<>(logListener);
        LogListener currentLog = log;
        WeakReference<LogListener> oldUtilsRef = LogUtils.listenerRef;
        if (oldUtilsRef != null) {
            oldUtilsRef.clear();
            LogUtils.listenerRef = null;
        }
        // currentLog is the listener just created, so this branch is taken in the constructor.
        if (currentLog != null) {
            LogUtils.listenerRef = new WeakReference<>(currentLog);
        }
    }

    public boolean hasParams() {
        return params != null;
    }

    public void setAudioVolume(int streamType, float volume) {
        // Acts only when streamType is non-zero and the native player wraps an Exo or system API.
        // Any other core makes the call a no-op.
        if (player != null && streamType != 0) {
            Player innerPlayer = player.player;
            if (innerPlayer != null && innerPlayer instanceof NativeMediaPlayer) {
                PlayerApi api = ((NativeMediaPlayer) innerPlayer).mPlayer;
                if (api != null && (api instanceof ExoMediaPlayer || api instanceof SystemMediaPlayer)) {
                    api.setPlaybackRate(streamType, volume);
                }
            }
        }
    }

    public TrackFormat getAudioFormat() {
        if (player != null) {
            return player.getAudioFormat();
        }
        return null;
    }

    public void addControllerView(VideoController controller) {
        MediaLog.debug("QT_MediaPlayerManager", "addControllerView");
        MediaPlayerCore core = this.player;
        if (core != null) {
            MediaLog.info("QT_MediaPlayerCore", "addControllerView");
            DefaultPlayerControl manager = core.controllerManager;
            // Needs a live controller manager with a container. releaseAll nulls both, so later
            // calls do nothing.
            if (manager != null && controller != null && manager.container != null) {
                MediaLog.info("QT_PlayerControllerViewManager", "add");
                VideoController current = manager.controllerView;
                // A controller with the same id as the current one is ignored, so re-adding it
                // does not rebuild its view.
                if (current == null || current.getControllerId() != controller.getControllerId()) {
                    VideoController previous = manager.controllerView;
                    if (previous != null) {
                        // The old controller is destroyed before its view leaves the container,
                        // and only then is the new one installed.
                        previous.destroy();
                        View oldView = manager.controllerView.getView();
                        if (oldView != null) {
                            manager.container.removeView(oldView);
                        }
                    }
                    manager.controllerView = controller;
                    View view = controller.getView();
                    // addView throws for a view that already has a parent, so a view still
                    // attached elsewhere is not added here.
                    if (view != null && view.getParent() == null) {
                        manager.container.addView(view);
                    }
                    // The manager is set as the controller's listener before initView, so the
                    // controller is wired up when it initialises.
                    controller.setControllerListener(manager);
                    controller.initView();
                }
            }
        }
    }

    public boolean isSoftDecodeAllowed() {
        MediaPlayerCore core = this.player;
        if (core != null) {
            Player innerPlayer = core.player;
            if (innerPlayer != null && innerPlayer.isAvailable()) {
                // Besides an available inner player, this needs URLs, judged by c.isNullOrEmpty,
                // and API 23 or later.
                if (params != null && !com.google.android.material.internal.c.isNullOrEmpty(params.urls)
                        && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Dereferences params.callBack without a null check, so params must be set. makePlayer calls this
     * while resolving player type 1000.
     */
    @Override
    public boolean isDecoding() {
        MediaLog.info("QT_MediaPlayerManager", "isExoSoftInstall");
        PlayerListener listener = params.callBack;
        return listener != null && listener.isDecoding();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    /**
     * -1 stands for no core; getPrevState and getPlayerType return the same value in that case.
     */
    public int getCurrState() {
        if (player != null) {
            return player.getCurrState();
        }
        return -1;
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void onSourceWarning(String path) {
        PlayerHelper.onSourceWarning(this, path);
    }

    public MediaGroup getTrackInfo() {
        if (player != null) {
            return player.getTrackInfo();
        }
        return null;
    }

    public TrackFormat getVideoFormat() {
        if (player != null) {
            return player.getVideoFormat();
        }
        return null;
    }

    public int getPrevState() {
        if (player != null) {
            return player.getPrevState();
        }
        return -1;
    }

    public final void addTimedTextSource() {
        // The start event is sent only for a non-empty path. The steps below run for any path, so
        // an empty path just clears the current subtitle.
        if (!TextUtils.isEmpty(params.subtitlePath)) {
            String path = params.subtitlePath;
            PublishHostLocator.getHostBuilder("subtitle_parse").put("type", "start").put("source_path", path)
                    .put("suffix", com.google.android.material.internal.c.getFileSuffix(path)).send();
        }
        MediaPlayerCore core = this.player;
        if (core != null) {
            String path = params.subtitlePath;
            MediaLog.info("QT_MediaPlayerCore", "addTimedTextSource path=" + path);
            Thread subtitleThread = core.subtitleTrack;
            // Any earlier parse thread is interrupted and dropped before a new one starts, and
            // core.cc is cleared. This leaves only the newest path with a live task on the core.
            if (subtitleThread != null) {
                subtitleThread.interrupt();
                core.subtitleTrack = null;
            }
            core.cc = null;
            if (!TextUtils.isEmpty(path)) {
                SubtitleParseTask task = new SubtitleParseTask(path, core);
                core.subtitleTrack = task;
                try {
                    // setDaemon must come before start. Both throw IllegalThreadStateException on
                    // a thread that was already started, which is only logged here.
                    task.setDaemon(true);
                    core.subtitleTrack.start();
                } catch (IllegalThreadStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Takes the session apart so makePlayer can build a new one. The order is progress ticks,
     * danmaku, screen proxy, core, tried-core mask, audio focus, receiver, preview, stats and
     * sensor, and last the static log hooks.
     */
    public void releaseAll() {
        MediaLog.debug("QT_MediaPlayerManager", "destroy");
        BufferedProgressHandler progressHandler = bufferedProgress;
        // Stops the pending progress task so it cannot fire after the core is gone.
        if (progressHandler != null) {
            MediaLog.info("QT_SDKBufferedProgressHandler", "release mLastProgress=" + progressHandler.progress);
            progressHandler.reset();
            progressHandler.handler.removeCallbacks(progressHandler.progressTask);
        }
        stopDanmaku();
        ScreenSwitchProxy proxy = screenSwitch;
        if (proxy != null) {
            proxy.refreshScreenState();
            MediaLog.info("QT_ScreenSwitchProxy", "destroyFullScreenView isFullScreen=false");
            proxy.refreshScreenState();
            screenSwitch = null;
        }
        MediaLog.debug("QT_MediaPlayerManager", "performDestroy");
        MediaPlayerCore core = this.player;
        if (core != null) {
            MediaLog.debug("QT_MediaPlayerCore", "destroy");
            // The core is closed first; its handler queue is emptied further down so no queued
            // message reaches it.
            core.closePlayer();
            DefaultPlayerControl manager = core.controllerManager;
            if (manager != null) {
                MediaLog.info("QT_PlayerControllerViewManager", "destroy");
                manager.container = null;
                core.controllerManager = null;
            }
            StateMachine machine = core.playerState;
            if (machine != null) {
                // 12291 is the event playerPause dispatches; closePlayer runs again after it.
                machine.dispatch(12291);
            }
            core.closePlayer();
            StateMachine idleMachine = core.playerState;
            if (idleMachine != null) {
                // 4097 is also dispatched by startPlay before its start event; the started flag is
                // cleared with it.
                idleMachine.dispatch(4097);
                core.playerState.started = false;
            }
            Handler coreHandler = core.handler;
            if (coreHandler != null) {
                coreHandler.removeCallbacksAndMessages(null);
            }
            // Guarded so a failure while removing views does not stop the rest of the teardown.
            try {
                core.removeAllViews();
            } catch (Exception e) {
                MediaLog.error("QT_MediaPlayerCore", "removeAllViews error=" + e);
            }
            // With the callback unlinked and the core dropped, makePlayer builds a fresh
            // MediaPlayerCore next time.
            core.playerCallback = null;
            this.player = null;
        }
        // Clearing the tried-core mask lets the next media try every core again. It also makes
        // makePlayer empty fullContainer on its next call.
        playerFlags = 0;
        dismissAudioFocus();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // as when releaseAll runs before makePlayer or twice. The error is logged and teardown
        // continues.
        try {
            context.getApplicationContext().unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            MediaLog.error("QT_MediaPlayerManager", "unregisterReceiver error=" + e);
        }
        releasePreview();
        // resetStat keeps the stat object, so buildStat after releaseAll returns a zeroed snapshot
        // rather than null.
        resetStat();
        AutoRotateController rotateController = this.sensor;
        if (rotateController != null) {
            rotateController.stopListening();
            this.sensor = null;
        }
        metadata = null;
        log = null;
        errorJson = null;
        // The static hooks are cleared after the log field is dropped, so neither keeps pointing
        // at this manager's listener.
        WeakReference<LogListener> logRef = MediaLog.listenerRef;
        if (logRef != null) {
            logRef.clear();
            MediaLog.listenerRef = null;
        }
        WeakReference<LogListener> utilsRef = LogUtils.listenerRef;
        if (utilsRef != null) {
            utilsRef.clear();
            LogUtils.listenerRef = null;
        }
    }

    public boolean isWebSource() {
        return player != null && player.player instanceof WebMediaPlayer;
    }

    public int getPlayerType() {
        if (player != null) {
            return player.getPlayerType();
        }
        return -1;
    }

    public void setSubtitlePath(String path) {
        params.subtitlePath = path;
        // Re-parses only while the core is in a playback state. Otherwise the path waits in params
        // until onRenderedFirstFrame calls addTimedTextSource. params must already be set.
        if (player != null && player.isInPlaybackState()) {
            addTimedTextSource();
        }
    }

    @Override
    public boolean isMuted() {
        PlayerListener listener = params.callBack;
        return listener != null && listener.isMuted();
    }

    public boolean setPlaySpeed(float speed) {
        MediaLog.debug("QT_MediaPlayerManager", "setPlaySpeed speed=" + speed);
        // Only cores that isFastPlayerType accepts get a new speed. Zero or negative speeds return
        // false without touching the core.
        if (player != null && isFastPlayerType() && speed > 0.0F) {
            player.setPlaySpeed(speed);
            return true;
        }
        return false;
    }

    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    public long getDuration() {
        if (player == null) {
            return -1L;
        }
        return player.getDuration();
    }

    @Override
    public boolean isStarted() {
        // These overrides answer the core's queries from params flags and give false before
        // makePlayer has set params.
        return this.params != null && this.params.exoMp4ParseChunkEnable;
    }

    @Override
    public boolean isReady() {
        return this.params != null && this.params.ffmpegMp4ParseChunkEnable;
    }

    @Override
    public boolean isSurfaceValid() {
        // Unlike the other params-backed queries, this returns true before params exist.
        if (params != null) {
            return params.isWebViewPauseTimers;
        }
        return true;
    }

    /**
     * The core view gets a plain w by h size. The inner player gets the same size centred inside
     * it.
     */
    public void setVideoAreaSize(int w, int h) {
        MediaLog.debug("QT_MediaPlayerManager", "setVideoAreaSize w=" + w + " h=" + h);
        MediaPlayerCore core = this.player;
        if (core != null) {
            MediaLog.info("QT_MediaPlayerCore", "setVideoAreaSize w=" + w + " h=" + h);
            if (core.player != null) {
                core.setLayoutParams(new FrameLayout.LayoutParams(w, h));
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(w, h);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = w;
                layoutParams.height = h;
                core.player.setLayoutParams(layoutParams);
            }
        }
    }

    public String getBrand() {
        // Returns an empty string instead of null when there is no core or no brand.
        return (player != null && player.getBrand() != null) ? player.getBrand() : "";
    }

    public void makePlayer(@NonNull PlayerManagerParams managerParams) {
        long mStartMake = System.currentTimeMillis();

        // Only PlayerConfig carries the fields read below. Any other PlayerManagerParams is
        // rejected before params changes.
        if (!(managerParams instanceof PlayerConfig)) {
            throw new IllegalArgumentException("This params must instanceof PlayerManagerParamsImpl!");
        }

        this.params = (PlayerConfig) managerParams;

        MediaLog.debug("QT_MediaPlayerManager", "makePlayer params=" + this.params.toString());
        Context playerContext = context;
        PlayerConfig config = this.params;
        MediaPlayerCore p = player;
        int requestedType = config.playerType;
        int coreType = 1008;
        // Accepted requests are 1000 to 1008 and 2000 to 2001; anything else becomes 1000. For
        // example 1500 or 999 becomes 1000, while 2001 is kept.
        if (requestedType < 1000 || requestedType > 2001 || requestedType > 1008 && requestedType < 2000) {
            requestedType = 1000;
        }
        int surfaceType = config.surfaceType;
        // Surface types outside 0 to 2 fall back to 0. Pure audio mode does not use it and passes
        // -1 below.
        if (surfaceType != 0 && surfaceType != 1 && surfaceType != 2) {
            surfaceType = 0;
        }

        // 1000 resolves to 1004 when exoEnable is set. Otherwise the else-if is true whatever
        // isDecoding returns, so it resolves to 1001. Other accepted requests are used as is, so
        // the initial 1008 is replaced on every path.
        if (requestedType == 1000) {
            if (config.exoEnable) {
                coreType = 1004;
            } else if (!isDecoding() || !config.exoEnable) {
                coreType = 1001;
            }
        } else {
            coreType = requestedType;
        }

        // An existing core is reused, as after closePlayer in selectDecoder or onClose. Only
        // releaseAll nulls it, which makes this build a new one.
        if (p == null) {
            p = new MediaPlayerCore(playerContext);
        }

        p.setMediaPlayerCallback(this);
        // Pure audio passes surface type -1 and forwards videoToAudio; video mode passes true for
        // that argument.
        if (config.isPureAudioMode) {
            p.createPlayer(coreType, -1, config.videoToAudio, false);
        } else {
            p.createPlayer(coreType, surfaceType, true, false);
        }
        player = p;

        // Focus is requested only once player is set, because requestAudioFocus checks
        // isWebSource, which reads player.
        requestAudioFocus();
        // register broadcast receiver
        context.getApplicationContext().registerReceiver(headsetReceiver, headsetFilter);
        // The application context is used, so the registration is not tied to an Activity's
        // lifecycle.
        context.getApplicationContext().registerReceiver(headsetReceiver, screenOnFilter);
        context.getApplicationContext().registerReceiver(headsetReceiver, screenOffFilter);
        context.getApplicationContext().registerReceiver(headsetReceiver, bluetoothFilter);

        if (params != null) {
            ViewGroup container = params.fullContainer;
            // playerFlags is 0 before any core has been tried or a frame rendered. The full-screen
            // container is emptied on that first make and left alone on rebuilds after
            // selectDecoder has set bits.
            if (container != null && playerFlags == 0) {
                container.removeAllViews();
            }
        }

        if (stat == null) {
            stat = new PlayerSwitchStat(this);
        }

        if (screenSwitch == null) {
            // No screen proxy in pure audio mode; screenSwitch stays null, and onStart, onScale
            // and onSurfaceType skip it.
            if (params != null && !params.isPureAudioMode) {
                screenSwitch = new ScreenSwitchProxy(context, this);
            }
        }

        if (sensor == null) {
            // The rotation sensor exists only if orientationAuto is set on the first make, and it
            // is wired to sensorListener.
            if (params != null && params.orientationAuto) {
                (sensor = new AutoRotateController(context)).orientationHandler = sensorListener;
            }
        }
        // Listening stops on every make and restarts in onSurfaceType, so rotation is ignored
        // while a core is being prepared.
        if (sensor != null) {
            sensor.stopListening();
        }

        PlayerSwitchStat mStat = stat;
        long mT1 = com.google.android.material.internal.c.elapsedSince(mStartMake);
        // makeTime is stored only once. resetStat zeroes it before a core switch, so the rebuilt
        // core's make time is recorded instead.
        if (mStat.makeTime == 0L) {
            mStat.makeTime = mT1;
            MediaLog.debug("QT_PlayerManagerStat", "makedTime t_make=" + mStat.makeTime);
        }
    }

    @Override
    public boolean isActive() {
        return params != null && params.ffmpegParseEnable;
    }

    /**
     * Builds the danmaku overlay once per session. It does nothing if a controller already exists,
     * there is no core, or context is not an Activity, since the views are looked up in the
     * Activity.
     */
    public void startDanmaku() {
        MediaLog.debug("QT_MediaPlayerManager", "onDanmakuContinue");
        if (danmakuHelper == null && player != null && context instanceof Activity) {
            DanmakuController helper = new DanmakuController();
            danmakuHelper = helper;
            PlayerConfig config = this.params;
            MediaPlayerCore core = this.player;
            Context activityContext = this.context;
            MediaLog.info(helper.tag, "danmakuStart");
            helper.player = core;
            // With surface type 1 or an empty mediaId, the controller stays assigned but gets no
            // view or model. It still blocks a second start until stopDanmaku clears it.
            if (core != null && core.getSurfaceType() != 1 && config != null && !TextUtils.isEmpty(config.mediaId)) {
                MediaPlayerCore helperPlayer = helper.player;
                String mediaId = config.mediaId;
                helper.context = activityContext;
                helper.player = helperPlayer;
                helper.movieId = null;
                helper.callback = this;
                DanmakuInputPanel panel = new DanmakuInputPanel();
                helper.view = panel;
                Context panelContext = panel.context = helper.context;
                panel.player = helperPlayer;
                panel.host = helper;
                // The overlay view must exist in the core's layout. Without it, created stays
                // false and no model is built.
                ZGDanmakuView danmakuView = (ZGDanmakuView) helperPlayer.findViewById(R.id.h1);
                panel.danmakuView = danmakuView;
                boolean created;
                if (danmakuView == null) {
                    created = false;
                } else {
                    danmakuView.setZOrderMediaOverlay(true);
                    Activity activity = (Activity) panelContext;
                    panel.inputLayout = activity.findViewById(R.id.gs);
                    (panel.inputEdit = (EditText) activity.findViewById(R.id.gr)).addTextChangedListener(panel.textWatcher);
                    panel.inputEdit.setOnEditorActionListener(panel.editorActionListener);
                    panel.toggleButton = (ImageView) panel.player.findViewById(R.id.gw);
                    ImageView sendButton = (ImageView) panel.player.findViewById(R.id.gx);
                    // The picker indices are static and shared by all panels; they go back to -1
                    // for a new session.
                    DanmakuIdPool.colorIndex = -1;
                    DanmakuIdPool.sizeIndex = -1;
                    DanmakuIdPool.modeIndex = -1;
                    DanmakuIdPool.speedIndex = -1;
                    // The view is set to 10 lines of height 18 with no leading. DanmakuLineCounter
                    // runs once, 1000 ms later, on the panel's shared handler.
                    panel.danmakuView.setLines(10);
                    panel.danmakuView.setLeading(0.0F);
                    panel.danmakuView.setLineHeight(18.0F);
                    panel.danmakuView.setDanmakuCountListener(panel.controllerListener);
                    DanmakuInputPanel.handler.postDelayed(new DanmakuLineCounter(panel), 1000L);
                    View decorView = panel.rootView = ((Activity) panel.context).getWindow().getDecorView();
                    try {
                        // A dead ViewTreeObserver throws IllegalStateException. Registration
                        // failures are logged and the panel is still marked attached.
                        if (decorView.getViewTreeObserver().isAlive()) {
                            panel.rootView.getViewTreeObserver().addOnGlobalLayoutListener(panel);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    panel.attached = true;
                    created = true;
                }
                // With no overlay view the panel is dropped; otherwise a DanmakuModel is built for
                // mediaId.
                if (!created) {
                    helper.view = null;
                } else {
                    helper.model = new DanmakuModel(helper.context, null, helper, mediaId);
                }
                // The rest runs only with a panel: start it, start the model, then open or close
                // the overlay from the global enabled flag.
                DanmakuInputPanel startedPanel = helper.view;
                if (startedPanel != null) {
                    startedPanel.active = true;
                    MediaLog.info(helper.tag, "onStart");
                    DanmakuInputPanel startPanel = helper.view;
                    if (startPanel != null) {
                        startPanel.onStart();
                    }
                    helper.startModel();
                    MediaLog.info(helper.tag, "onStart usedCache = " + helper.pendingCache);
                    if (DanmakuController.enabled) {
                        MediaLog.info(helper.tag, "onOpen");
                        helper.danmakuVisible = true;
                        DanmakuInputPanel openPanel = helper.view;
                        if (openPanel != null) {
                            openPanel.onOpen();
                        }
                    } else {
                        MediaLog.info(helper.tag, "onClose");
                        helper.danmakuVisible = false;
                        DanmakuInputPanel closePanel = helper.view;
                        if (closePanel != null) {
                            MediaLog.info(closePanel.tag, "onClose");
                            ZGDanmakuView closeView = closePanel.danmakuView;
                            if (closeView != null) {
                                ((DanmakuRenderState) ((DanmakuRenderer) closeView.controller).view).hidden = true;
                                if (closeView.isRunning()) {
                                    closeView.requestRender();
                                }
                            }
                            // Closing hides the renderer, asks for a render only while the view
                            // runs, and then shows the closed-state icon.
                            closePanel.toggleButton.setImageResource(R.drawable.n_);
                        }
                    }
                    // Syncs the overlay to the position playback has already reached before
                    // comments show.
                    helper.onSeek(helper.player.getCurrentPosition(), true);
                    boolean isShow = DanmakuController.enabled;
                    MediaLog.debug("QT_MediaPlayerManager", "onDanmakuStart isOpen=true isShow=" + isShow);
                    PlayerConfig currentConfig = this.params;
                    if (currentConfig != null) {
                        PlayerHost host = currentConfig.callBack;
                        if (host != null) {
                            // Tells the host that danmaku has started and whether it is shown.
                            host.setFlags(true, isShow);
                        }
                    }
                    // Clicks on the switch view in the Activity go to the controller.
                    View switchView = ((Activity) activityContext).findViewById(R.id.gu);
                    if (switchView != null) {
                        switchView.setOnClickListener(helper::onClick);
                    }
                    MediaPlayerCore statePlayer = helper.player;
                    // Matches the panel to the core: state 4 pauses it and state 3 resumes it, the
                    // same mapping toggleDanmaku uses.
                    if (statePlayer != null && helper.view != null) {
                        int currState = statePlayer.getCurrState();
                        if (currState == 4) {
                            helper.view.onPause();
                        } else if (currState == 3) {
                            helper.view.onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the panel and then the model, marks the panel to hide and hides the input layout. It
     * then drops the controller so startDanmaku can build a new one, and removes pending
     * danmakuStartTask runs from the core's queue.
     */
    public final void stopDanmaku() {
        MediaLog.debug("QT_MediaPlayerManager", "danmakuStop");
        DanmakuController helper = danmakuHelper;
        if (helper != null) {
            MediaLog.info(helper.tag, "danmakuStop");
            MediaLog.info(helper.tag, "onStop");
            DanmakuInputPanel panel = helper.view;
            if (panel != null) {
                panel.onStop();
            }
            DanmakuModel loader = helper.model;
            if (loader != null) {
                loader.onStop();
            }
            DanmakuInputPanel stoppedPanel = helper.view;
            if (stoppedPanel != null) {
                stoppedPanel.pendingHide = true;
            }
            // findViewById returns null when the layout lacks the input view. The
            // NullPointerException is caught so the controller is still dropped.
            try {
                Context helperContext = helper.context;
                if (helperContext != null && helperContext instanceof Activity) {
                    ((Activity) helperContext).findViewById(R.id.gs).setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            danmakuHelper = null;
        }
        if (player != null) {
            player.removeCallbacks(danmakuStartTask);
        }
    }

    /**
     * Runs after each start or pause so the overlay follows the core's new state; states other
     * than 3 and 4 leave it alone.
     */
    public final void toggleDanmaku() {
        MediaLog.info("QT_MediaPlayerManager", "danmakuToggle");
        DanmakuController helper = danmakuHelper;
        if (helper != null) {
            MediaPlayerCore helperPlayer = helper.player;
            if (helperPlayer != null) {
                int currState = helperPlayer.getCurrState();
                if (currState == 4) {
                    MediaLog.info(helper.tag, "onPause");
                    DanmakuInputPanel panel = helper.view;
                    if (panel != null) {
                        panel.onPause();
                    }
                    // The model pauses or resumes only when danmaku is enabled and pendingCache is
                    // false. The panel follows the state either way.
                    if (DanmakuController.enabled && !helper.pendingCache) {
                        DanmakuModel loader = helper.model;
                        if (loader != null) {
                            loader.onPause();
                        }
                    }
                } else if (currState == 3) {
                    MediaLog.info(helper.tag, "onResume");
                    DanmakuInputPanel panel = helper.view;
                    if (panel != null) {
                        panel.onResume();
                    }
                    if (DanmakuController.enabled && !helper.pendingCache) {
                        DanmakuModel loader = helper.model;
                        if (loader != null) {
                            loader.onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Posted on the core to start danmaku later. stopDanmaku removes it so a stopped session does
     * not restart itself.
     */
    public Runnable danmakuStartTask = new Runnable() {
        @Override
        public void run() {
            startDanmaku();
        }
    };

    /**
     * Handles wired headset, screen and bluetooth events in one callback. Each block below acts
     * only when the intent carries its extra or action.
     */
    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state;
            // The "state" extra comes with ACTION_HEADSET_PLUG, where 0 means unplugged and 1
            // plugged.
            if (intent != null && intent.hasExtra("state")) {
                state = intent.getIntExtra("state", -1);
                // Unplugging pauses only when the host opted in through headsetHandle and the core
                // is playing.
                if (state == 0) {
                    if (player != null && params != null && params.headsetHandle) {
                        if (player.isPlaying()) {
                            playerPause();
                        }
                    }
                } else if (player != null && state == 1 && player.isInPlaybackState()
                        && screenOn && params != null) {
                    // Plugging in resumes video only with the screen on, the core in a playback
                    // state and the Activity window focused. Pure audio mode is not resumed here.
                    if (!params.isPureAudioMode) {
                        Context managerContext = MediaPlayerManager.this.context;
                        if (managerContext instanceof Activity) {
                            if (((Activity) managerContext).hasWindowFocus()) {
                                playerStart();
                            }
                        }
                    }
                }
            }

            // Screen off turns screenOn false, so headset or bluetooth connects do not resume
            // playback until SCREEN_ON arrives.
            if (intent != null && "android.intent.action.SCREEN_OFF".equals(intent.getAction())) {
                screenOn = false;
                // Dereferences params.callBack, so the host must be set. Audio mode and host
                // background play keep playing with the screen off.
                if (player != null && params != null && !params.isPureAudioMode && !params.callBack.isBackgroundPlay()) {
                    playerPause();
                }
            } else if (intent != null && "android.intent.action.SCREEN_ON".equals(intent.getAction())) {
                screenOn = true;
            }

            if (intent != null
                    && "android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(intent.getAction())) {
                // Bluetooth profile states: 0 is disconnected and 2 connected. A disconnect pauses
                // under headsetHandle without checking isPlaying; a connect resumes under the same
                // conditions as a wired plug.
                state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                if (state == 0) {
                    if (player != null && params != null && params.headsetHandle) {
                        playerPause();
                    }
                } else if (state == 2) {
                    if (player != null && player.isInPlaybackState() && screenOn && params != null && !params.isPureAudioMode) {
                        Context managerContext = MediaPlayerManager.this.context;
                        if (managerContext instanceof Activity) {
                            if (((Activity) managerContext).hasWindowFocus()) {
                                playerStart();
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Sends the start event 12290, moves danmaku to match and takes focus again. It also re-sends
     * any known audio session id to the host.
     */
    public void playerStart() {
        MediaLog.debug("QT_MediaPlayerManager", "playerStart");
        MediaPlayerCore core = this.player;
        if (core != null) {
            MediaLog.info("QT_MediaPlayerCore", "start");
            StateMachine machine = core.playerState;
            if (machine != null) {
                machine.dispatch(12290);
            }
        }
        // toggleDanmaku reads the core state right after the dispatch, so the overlay follows the
        // new state.
        toggleDanmaku();
        requestAudioFocus();
        if (params != null && params.callBack != null) {
            if (audioSessionId != 0) {
                params.callBack.onAudioSessionId(audioSessionId);
            }
        }
    }

    /**
     * Sends 12291, the same event releaseAll and startPlay dispatch before closing or resetting
     * the core.
     */
    public void playerPause() {
        MediaLog.debug("QT_MediaPlayerManager", "playerPause");
        MediaPlayerCore core = this.player;
        if (core != null) {
            MediaLog.info("QT_MediaPlayerCore", "pause");
            StateMachine machine = core.playerState;
            if (machine != null) {
                machine.dispatch(12291);
            }
        }
        // Danmaku is moved to the paused state before focus may be dropped.
        toggleDanmaku();
        // 纯音频模式不释放音频焦点
        if (params == null || !(params.isPureAudioMode || params.videoToAudio)) {
            dismissAudioFocus();
        }
    }

    @Override
    public boolean isEnabled() {
        return this.params != null && this.params.ffmpegParseFormatMatroaEnable;
    }

    /**
     * Needs makePlayer first, because params and player are dereferenced without checks. Sets
     * stat.startTime, the base for the later elapsed-time stats.
     */
    public void startPlay(PublishParams publishParams) {
        if (stat != null) {
            stat.startTime = System.currentTimeMillis();
        }

        PlayerConfig params1 = this.params;
        EncryptIndex encryptIndex = params1.encryptIndex;
        // An index already in params marks it decrypted. With none, a single URL is checked as an
        // encrypted video and b.getEncryptIndex is called for it.
        if (encryptIndex != null) {
            params1.indexDecrypted = true;
        }

        if (encryptIndex == null) {
            String[] urls = params1.urls;
            if (urls.length == 1 && com.didiglobal.booster.instrument.sharedpreferences.io.b.isEncryptedVideo(urls[0], context)) {
                com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(this.params, context, true);
            }
        }

        if (publishParams != null) {
            if (stat != null && publishParams instanceof PlayStartParams) {
                stat.from = ((PlayStartParams) publishParams).from;
            }
            // The publish params are applied before the URLs and flags below are read from params.
            PlayParamsUtils.applyParams(publishParams, this);
        }
        MediaPlayerCore var1 = player;
        // Encryption index, real URL and cache flag reach the core before the media URL.
        var1.setEncryptIndex(this.params.encryptIndex);
        var1.setRealUrl(this.params.realUrl);
        var1.setIsCache(this.params.isCache);

        PlayerConfig config = this.params;
        int type = config.playerType;
        // Cores other than 1003, and 1001 on API 23 and up, take the URLs directly. 1003 at any
        // level and 1001 below API 23 take the branch below, which treats urls[0] as a file.
        if (type != 1003 && (type != 1001 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            var1.setMediaUrl(config.urls);
        } else {
            File file = new File(this.params.urls[0]);
            // Only an existing local file with an encryption index is rewritten, to a URL from
            // b.getDecryptUrl held in a one-slot backupUrls, and LocalHttpServer is started. Other
            // sources use the URLs as given.
            if (file.exists() && this.params.encryptIndex != null) {
                String path = Uri.fromFile(file).getPath();
                PlayerConfig proxyConfig = this.params;
                proxyConfig.backupUrls = new String[1];
                boolean audioMode = proxyConfig.isPureAudioMode;
                // This reads as (type 1003 and audioAddLen below 1) ? false : isPureAudioMode. For
                // example, 1003 with audioAddLen 0 gives false even in pure audio mode.
                boolean proxyAudio = proxyConfig.playerType == 1003
                        && proxyConfig.encryptIndex.getAudioAddLen() < 1 ? false : audioMode;
                // An empty Uri path falls back to the raw urls[0].
                this.params.backupUrls[0] = com.didiglobal.booster.instrument.sharedpreferences.io.b.getDecryptUrl(
                        TextUtils.isEmpty(path) ? this.params.urls[0] : path, proxyAudio);
                var1.setMediaUrl(this.params.backupUrls);
                ThreadLocal<LocalHttpServer.StreamHolder> sessions = LocalHttpServer.streams;
                LocalHttpServer.InstanceHolder.INSTANCE.start();
            } else {
                var1.setMediaUrl(this.params.urls);
            }
        }

        var1.setHttpHeaders(this.params.httpHeaders);
        // Parses subtitles now only if the core is already in a playback state; otherwise the
        // first rendered frame does it.
        setSubtitlePath(this.params.subtitlePath);
        var1.requestFocus();

        MediaPlayerCore core = this.player;
        int mPosInMills = this.params.position;
        // True only for internal restarts, since selectDecoder and onClose pass null; a new
        // publish resets the controller view with false.
        boolean resetController = publishParams == null;
        MediaLog.debug("QT_MediaPlayerCore", "play msec=" + mPosInMills);
        // Play sequence: event 12291, reset the inner player and its surface size, seek to
        // params.position, event 4097, reset the controller view, then event 12289.
        StateMachine pauseMachine = core.playerState;
        if (pauseMachine != null) {
            pauseMachine.dispatch(12291);
        }
        Player innerPlayer = core.player;
        if (innerPlayer != null) {
            innerPlayer.resetPlayer();
            Player resetPlayer = core.player;
            if (resetPlayer instanceof NativeMediaPlayer) {
                NativeMediaPlayer nativePlayer = (NativeMediaPlayer) resetPlayer;
                MediaLog.info("QT_NativeMediaPlayer", "resetHolderSize");
                VideoSurface surface = nativePlayer.mMainSurface;
                if (surface != null) {
                    surface.updateFixedSize();
                }
            }
            Player playingPlayer = core.player;
            // Native players seek directly; other cores go through MediaPlayerCore.seekTo.
            if (playingPlayer instanceof NativeMediaPlayer) {
                playingPlayer.seekTo(mPosInMills);
            } else {
                core.seekTo(mPosInMills);
            }
        }
        StateMachine idleMachine = core.playerState;
        if (idleMachine != null) {
            idleMachine.dispatch(4097);
        }
        if (core.getControllerView() != null) {
            core.getControllerView().reset(resetController);
        }
        MediaLog.info("QT_MediaPlayerCore", "startPlay");
        StateMachine startMachine = core.playerState;
        if (startMachine != null) {
            startMachine.dispatch(12289);
        }

        PlayerConfig modeConfig = this.params;
        // Pure audio mode is applied after the start event, from params as they are now.
        this.player.setPureAudioMode(modeConfig != null && modeConfig.isPureAudioMode);

        // mStartPlay is taken here, so startedTime covers only the onCurrentCore call below. It is
        // kept once until resetStat.
        long mStartPlay = System.currentTimeMillis();
        PlayerConfig currentConfig = this.params;
        if (currentConfig != null) {
            PlayerListener playerListener = currentConfig.callBack;
            if (playerListener != null) {
                playerListener.onCurrentCore(getPlayerType());
            }
        }

        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            long mT1 = com.google.android.material.internal.c.elapsedSince(mStartPlay);
            if (mStat.startedTime == 0L) {
                mStat.startedTime = mT1;
                MediaLog.debug("QT_PlayerManagerStat", "startedTime t_start=" + mStat.startedTime);
            }
        }
    }

    /**
     * Negative positions and a missing core are ignored.
     */
    public void seekTo(int position) {
        MediaLog.debug("QT_MediaPlayerManager", "seekTo position=" + position);
        if (position >= 0 && player != null) {
            player.seekTo(position);
        }
    }

    public void releasePreview() {
        // Only a live, unreleased preview worker gets message 8. The reference is dropped either
        // way, so the preview is not reused.
        if (preview != null && !preview.released && preview.workerThread.isAlive()) {
            preview.workerHandler.obtainMessage(8).sendToTarget();
        }

        preview = null;
    }

    public List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> getAttachments() {
        if (player != null) {
            return player.getAttachments();
        }
        return null;
    }

    /**
     * Abandons focus with the call for the platform level: the listener before API 26, the stored
     * request from 26 on. It then clears every field of the controller, and audioFocusHelper ends
     * up null even if none existed.
     */
    public final void dismissAudioFocus() {
        MediaLog.debug("QT_MediaPlayerManager", "dismissAudioFocus");
        AudioFocusController helper = this.audioFocusHelper;
        if (helper != null) {
            AudioManager audioManager = helper.audioManager;
            if (audioManager != null) {
                AudioManager.OnAudioFocusChangeListener listener = helper.focusListener;
                if (listener != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        audioManager.abandonAudioFocus(listener);
                    } else {
                        AudioFocusRequest request = helper.focusRequest;
                        if (request != null) {
                            audioManager.abandonAudioFocusRequest(request);
                        }
                    }
                }
            }
            helper.focusRequest = null;
            helper.audioAttributes = null;
            helper.audioManager = null;
            helper.focusListener = null;
            helper.callback = null;
        }
        this.audioFocusHelper = null;
    }

    /**
     * Starts by dismissing, so any earlier request is abandoned and a fresh controller is built.
     */
    public final void requestAudioFocus() {
        MediaLog.debug("QT_MediaPlayerManager", "requestAudioFocus");
        dismissAudioFocus();
        // On API 21 and above, a web source gets no controller and no focus request.
        if (audioFocusHelper == null && (!isWebSource() || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            audioFocusHelper = new AudioFocusController(this);
        }
        AudioFocusController helper = audioFocusHelper;
        if (helper != null) {
            Context focusContext = this.context;
            if (focusContext != null) {
                Context applicationContext = focusContext.getApplicationContext();
                if (helper.focusListener == null) {
                    helper.focusListener = new AudioFocusListener(helper);
                }
                if (helper.audioManager == null && applicationContext != null) {
                    // getSystemService("audio") returns the AudioManager.
                    helper.audioManager = (AudioManager) applicationContext.getApplicationContext().getSystemService("audio");
                }
                AudioManager audioManager = helper.audioManager;
                if (audioManager != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        // Pre-API 26 form: stream 3 is STREAM_MUSIC and 1 is AUDIOFOCUS_GAIN.
                        audioManager.requestAudioFocus(helper.focusListener, 3, 1);
                    } else {
                        // From API 26: content type 2 is CONTENT_TYPE_MUSIC and usage 1
                        // USAGE_MEDIA. The request asks for AUDIOFOCUS_GAIN and accepts delayed
                        // gain, so the grant may come later through the listener. The request is
                        // kept for dismissAudioFocus to abandon.
                        helper.audioAttributes = new AudioAttributes.Builder().setContentType(2).setUsage(1).build();
                        AudioFocusRequest request = helper.focusRequest = new AudioFocusRequest.Builder(1)
                                .setAudioAttributes(helper.audioAttributes).setAcceptsDelayedFocusGain(true)
                                .setOnAudioFocusChangeListener(helper.focusListener).build();
                        helper.audioManager.requestAudioFocus(request);
                    }
                }
            }
        }
    }

    /**
     * Reads metadata once per session, when c.isClassPresent accepts the FFmpeg metadata retriever
     * class name and URLs exist. It uses the first URL and the index from b.getEncryptIndex, and
     * releaseAll clears metadata so the next session reads again.
     */
    @Override
    public void onStop() {
        PlayerConfig config = this.params;
        if (config != null && config.urls != null && metadata == null) {
            String retrieverTag = MetadataRetriever.TAG;
            if (com.google.android.material.internal.c.isClassPresent("com.google.android.exoplayer2.ext.ffmpeg.metadata.FFmpegMetadataRetriever")
                    && !com.google.android.material.internal.c.isNullOrEmpty(this.params.urls)) {
                metadata = MetadataRetriever.retrieve(context, this.params.urls[0],
                        com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(this.params, context, true));
            }
        }
    }

    @Override
    public void onVideoSize(int what, int extra) {
        MediaLog.info("QT_MediaPlayerManager", "onVM3U8Info what=" + what + " extra=" + extra);
        // params is read without a null check here, as in several forwarding callbacks, so they
        // need makePlayer to have run.
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onVideoSize(what, extra);
        }
    }

    @Override
    public void onException(Exception e) {
        if (this.params != null && this.params.callBack != null) {
            this.params.callBack.onException(e);
        }
    }

    /**
     * Stored so playerStart can hand it to the host again after pause and focus cycles.
     */
    @Override
    public void onAudioSessionId(int sessionId) {
        audioSessionId = sessionId;
        MediaLog.debug("QT_MediaPlayerManager", "onAudioSessionId=" + sessionId);
        if (params != null && params.callBack != null) {
            params.callBack.onAudioSessionId(sessionId);
        }
    }

    @Override
    public void onPreRelease() {
        PlayerSwitchStat mStat = this.stat;
        // seekPosition is the first elapsedSince value taken from startTime plus createPlayTime.
        // For example, startTime 1000 and createPlayTime 200 measure from 1200.
        if (mStat != null && mStat.seekPosition == 0L) {
            mStat.seekPosition = com.google.android.material.internal.c.elapsedSince(mStat.startTime + mStat.createPlayTime);
            MediaLog.debug("QT_PlayerManagerStat", "onTransferInit =  t1_2=" + mStat.seekPosition);
        }
    }

    @Override
    public void onDecoderChanged(boolean isNetwork, String scheme) {
        MediaLog.debug("QT_MediaPlayerManager", "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
        PlayerSwitchStat mStat = this.stat;
        // Only the first transfer start records stage1Time with the network flag and scheme; every
        // call still reaches the host.
        if (mStat != null && mStat.stage1Time == 0L) {
            mStat.stage1Time = com.google.android.material.internal.c.elapsedSince(mStat.startTime);
            mStat.isNetwork = isNetwork;
            mStat.scheme = scheme;
            MediaLog.debug("QT_PlayerManagerStat", "onTransferStart =  mT1=" + mStat.stage1Time
                    + " isNetwork=" + isNetwork + " scheme=" + scheme);
        }
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onDecoderChanged(isNetwork, scheme);
        }
    }

    @Override
    public void onSourceError(String parseTime) {
        PlayerSwitchStat mStat = this.stat;
        // The first parse time is kept while c.isNullOrEmpty reports the field empty.
        if (mStat != null && com.didiglobal.booster.instrument.c.isNullOrEmpty(mStat.ffmpegParseTime)) {
            mStat.ffmpegParseTime = parseTime;
            MediaLog.debug("QT_PlayerManagerStat", "ffmpegParseTime =  ffmpegInitTime=" + mStat.ffmpegParseTime);
        }
    }

    @Override
    public void onReset() {
        PlayerSwitchStat mStat = this.stat;
        // createPlayTime, measured from startTime, is written once. onPreRelease uses it as an
        // offset.
        if (mStat != null && mStat.createPlayTime == 0L) {
            mStat.createPlayTime = com.google.android.material.internal.c.elapsedSince(mStat.startTime);
            MediaLog.debug("QT_PlayerManagerStat", "createPlay =  t1_1=" + mStat.createPlayTime);
        }
    }

    @Override
    public void onSeekStart(long time) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            StringBuilder builder;
            long value;
            // Two write-once slots: the first call fills indexT2, the second indexT2_2, and later
            // calls return without logging. onBufferingTime and onSeekComplete follow the same
            // pattern.
            if (mStat.indexT2 == 0L) {
                mStat.indexT2 = time;
                builder = new StringBuilder("onIndex =  t2_3=");
                value = mStat.indexT2;
            } else {
                if (mStat.indexT2_2 != 0L) {
                    return;
                }
                mStat.indexT2_2 = time;
                builder = new StringBuilder("onIndex =  t2_3_2=");
                value = mStat.indexT2_2;
            }
            MediaLog.debug("QT_PlayerManagerStat", builder.append(value).toString());
        }
    }

    @Override
    public void onBufferingTime(long time) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            StringBuilder builder;
            long value;
            // Same two-slot pattern for the track timings.
            if (mStat.tracksT2 == 0L) {
                mStat.tracksT2 = time;
                builder = new StringBuilder("onTracks =  t2_2=");
                value = mStat.tracksT2;
            } else {
                if (mStat.tracksT2_2 != 0L) {
                    return;
                }
                mStat.tracksT2_2 = time;
                builder = new StringBuilder("onTracks =  t2_2_2=");
                value = mStat.tracksT2_2;
            }
            MediaLog.debug("QT_PlayerManagerStat", builder.append(value).toString());
        }
    }

    @Override
    public void onIndexReady(long decodeInit, long decodeInit1, long decodeInit2, long decodeInit3, int type) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            StringBuilder builder = new StringBuilder();
            builder.append("onDecodeInit =  t3_1=");
            builder.append(decodeInit);
            builder.append(" t3_1_1 = ");
            builder.append(decodeInit1);
            builder.append(" t3_1_2 = ").append(decodeInit2).append(" t3_1_3 = ");
            MediaLog.debug("QT_PlayerManagerStat", builder.append(decodeInit3).toString());
            // All four decode-init values are logged on every call but stored only on the first,
            // keyed on decodeInitT3 being 0.
            if (mStat.decodeInitT3 == 0L) {
                mStat.decodeInitT3 = decodeInit;
                mStat.decodeInitT3_1 = decodeInit1;
                mStat.decodeInitT3_2 = decodeInit2;
                mStat.decodeInitT3_3 = decodeInit3;
            }
        }
    }

    @Override
    public void onTrackMetadata(List<TrackMetadata> tracks) {
        // The latest track list replaces any earlier one.
        if (stat != null) {
            stat.tracks = tracks;
        }
    }

    @Override
    public void onSeekComplete(long time) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            StringBuilder builder;
            long value;
            // Same two-slot pattern for the sniff timings.
            if (mStat.snifT2 == 0L) {
                mStat.snifT2 = time;
                builder = new StringBuilder("onSnif =  t2_1=");
                value = mStat.snifT2;
            } else {
                if (mStat.snifT2_2 != 0L) {
                    return;
                }
                mStat.snifT2_2 = time;
                builder = new StringBuilder("onSnif =  t2_1_2=");
                value = mStat.snifT2_2;
            }
            MediaLog.debug("QT_PlayerManagerStat", builder.append(value).toString());
        }
    }

    @Override
    public void onRotation(int surfaceType) {
        PlayerSwitchStat mStat = this.stat;
        // The first surface type reported is kept; onRenderedFirstFrame later sets it to 4
        // regardless.
        if (mStat != null && mStat.surfaceType == 0) {
            mStat.surfaceType = surfaceType;
            MediaLog.debug("QT_PlayerManagerStat", "setSurfaceType =  setSurfaceType=" + surfaceType);
        }
    }

    @Override
    public void onLoopChange(boolean isNetwork) {
        MediaLog.debug("QT_MediaPlayerManager", "onTransferEnd isNetwork=" + isNetwork);
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onLoopChange(isNetwork);
        }
    }

    @Override
    public void onEncryptIndexLoaded(EncryptIndex encryptIndex) {
        // The loaded index is kept in params, where startPlay reads it on the next play.
        if (params != null) {
            params.encryptIndex = encryptIndex;
        }
    }

    @Override
    public void onLoadStart() {
        MediaLog.info("QT_MediaPlayerManager", "onSeekComplete");
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    @Override
    public void onSurfaceReady() {
        MediaLog.debug("QT_MediaPlayerManager", "onCompletion");
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onSurfaceReady();
        }
        // Danmaku stops when this callback arrives, after the host has been told.
        stopDanmaku();
    }

    @Override
    public void hardCodecUnSupport(int trackType, String mimeType) {
        // With PublishConfig.enabled off and a host present, audio (track type 2) in E-AC-3,
        // E-AC-3 JOC or TrueHD is reported through onDecoderError with a codec name instead of as
        // hardCodecUnSupport.
        if (!PublishConfig.enabled) {
            if (params != null && params.callBack != null) {
                if (trackType == 2 && ("audio/eac3".equals(mimeType) || "audio/eac3-joc".equals(mimeType)
                        || "audio/true-hd".equals(mimeType))) {
                    PlayerListener listener = this.params.callBack;
                    String codecName;
                    // audio/eac3-joc maps to lowercase "eac3", while audio/eac3 maps to "EAC3".
                    // The check above leaves the default unreachable.
                    switch (mimeType) {
                        case "audio/eac3-joc":
                            codecName = "eac3";
                            break;
                        case "audio/eac3":
                            codecName = "EAC3";
                            break;
                        case "audio/true-hd":
                            codecName = "TRUEHD";
                            break;
                        default:
                            codecName = "";
                            break;
                    }
                    listener.onDecoderError(codecName);
                    return;
                }
            }
        }
        // Every other case is forwarded unchanged; params must be non-null here.
        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.hardCodecUnSupport(trackType, mimeType);
        }
    }

    @Override
    public void onSourceSet(String error) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            mStat.exoParseError = error;
        }
    }

    @Override
    public int getDecoderType() {
        BufferedProgressHandler progressHandler = this.bufferedProgress;
        if (progressHandler != null) {
            MediaLog.info("QT_SDKBufferedProgressHandler", "getProgress mLastProgress=" + progressHandler.progress);
            // The cast truncates toward zero, so 87.6 gives 87. Without a progress handler the
            // result is 0.
            return (int) progressHandler.progress;
        }
        return 0;
    }

    public long getEffectSubtitleNum() {
        if (player != null) {
            return player.getEffectSubtitleNum();
        }
        return 0L;
    }

    public boolean isFastPlayerType() {
        int type = getPlayerType();
        // 1001 counts only on API 23 and up, and setPlaySpeed relies on this check.
        return type == 1004 || type == 2001 || type == 1008 || type == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public void onSizeChange(int first, int second) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            MediaLog.debug("QT_PlayerManagerStat", "hitParseIndexModel = " + first);
            if (mStat.trackElstBuilder == null) {
                mStat.trackElstBuilder = new StringBuilder();
            }
            // Pairs are appended as first_second_, so (3, 5) then (4, 0) build "3_5_4_0_".
            mStat.trackElstBuilder.append(first).append("_").append(second).append("_");
        }
    }

    @Override
    public void mimeTypeUnSupport(String mimeType) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            MediaLog.debug("QT_PlayerManagerStat", "mimeTypeUnSupport = " + mimeType);
            if (mStat.unsupportedMimetype == null) {
                mStat.unsupportedMimetype = new StringBuilder();
            }
            // Each unsupported type is appended with a ";" after it, as in "video/x;audio/y;".
            // buildStat turns it into a string.
            mStat.unsupportedMimetype.append(mimeType).append(";");
        }
    }

    @Override
    public void onMessage(String error) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            MediaLog.debug("QT_PlayerManagerStat", "ffmpegParseError=" + error);
            if (mStat.ffmpegParseError == null) {
                mStat.ffmpegParseError = new StringBuilder();
            }
            // Errors are appended with no separator between them.
            mStat.ffmpegParseError.append(error);
        }
    }

    @Override
    public void onDecoderName(String url) {
        if (params.callBack != null) {
            MediaLog.debug("QT_MediaPlayerManager", "requestHttpUrlSource url = " + url);
            params.callBack.onDecoderName(url);
        }
    }

    @Override
    public void onCurrentCore(int coreType) {
        // The handling of this callback and onDecoderError is in PlayerHelper, which gets this
        // manager.
        PlayerHelper.onCurrentCore(this, coreType);
    }

    @Override
    public void onDecoderError(String value) {
        PlayerHelper.onDecoderError(this, value);
    }

    @Override
    public void onDisableAudio(String audioDisable) {
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            mStat.audioDisable = audioDisable;
        }
    }

    @Override
    public void onProgressUpdate(long moovSize, long available) {
        MediaLog.debug("QT_MediaPlayerManager", "onMoovReaded moovSize=" + moovSize
                + "--available=" + available);
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            // Stats keep the latest sizes. The progress handler takes moovSize only while its own
            // is not positive, and a positive size marks the moov ready for the 80 to 100 band in
            // onBufferingUpdate.
            mStat.moovSize = moovSize;
            mStat.networkVideoSize = available;
        }
        BufferedProgressHandler progressHandler = this.bufferedProgress;
        if (progressHandler != null) {
            MediaLog.info("QT_SDKBufferedProgressHandler", "moovReaded moovSize=" + moovSize
                    + "--available=" + available);
            if (progressHandler.moovSize <= 0L) {
                progressHandler.moovSize = moovSize;
                if (moovSize > 0L) {
                    progressHandler.moovReady = true;
                }
            }
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        MediaLog.debug("QT_MediaPlayerManager", "onRenderedFirstFrame");
        // OR-ing in 1001 marks the native core as tried. After the first frame, selectDecoder
        // switches only when what is 5 on core 1004 with 1008 untried.
        playerFlags |= 0x3e9;

        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            // The first frame sets surfaceType to 4. renderedT3 is computed with elapsedSince from
            // firstFrameStart, which onTimeUpdate sets, and stage3Time from startTime; a
            // stage3Time above 0 lets later buffering count as automatic.
            mStat.surfaceType = 4;
            mStat.renderedT3 = com.google.android.material.internal.c.elapsedSince(mStat.firstFrameStart);
            mStat.stage3Time = com.google.android.material.internal.c.elapsedSince(mStat.startTime);
            MediaLog.debug("QT_PlayerManagerStat", "onRenderedFirstFrame = t3_3=" + mStat.renderedT3
                    + " mT3=" + mStat.stage3Time);
        }

        // Subtitles from params are parsed once the first frame is on screen.
        addTimedTextSource();

        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.onRenderedFirstFrame();
        }

        if (this.bufferedProgress != null) {
            MediaLog.info("QT_SDKBufferedProgressHandler", "renderedFirstFrame mLastProgress=" + this.bufferedProgress.progress);
        }
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        MediaLog.debug("QT_MediaPlayerManager", "onMediaInfoBufferingEnd");
        // Ignored once releaseAll has dropped the core.
        if (this.player == null) {
            return;
        }

        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            long bufferStart = mStat.bufferTime;
            // bufferTime is set in onMediaInfoBufferingStart and zeroed here, so an end without a
            // start adds nothing.
            if (bufferStart > 0L) {
                long cost = com.google.android.material.internal.c.elapsedSince(bufferStart);
                StringBuilder builder;
                long count;
                // Buffering counts as automatic only after the first frame (stage3Time above 0)
                // with no seek since the last end (startPosition -1); otherwise it is manual. For
                // example, a seek sets startPosition to 30000, so the next stall is manual and
                // startPosition then goes back to -1.
                if (mStat.startPosition == -1L && mStat.stage3Time > 0L) {
                    mStat.autoBufferCount += 1L;
                    mStat.autoBufferTime += cost;
                    builder = new StringBuilder("onMediaInfoBufferingEnd mTmAuto = ");
                    builder.append(mStat.autoBufferTime);
                    builder.append(", mNumAuto=");
                    count = mStat.autoBufferCount;
                } else {
                    mStat.manualBufferCount += 1L;
                    mStat.manualBufferTime += cost;
                    builder = new StringBuilder("onMediaInfoBufferingEnd mTmManu = ");
                    builder.append(mStat.manualBufferTime);
                    builder.append(", mNumManu=");
                    count = mStat.manualBufferCount;
                }
                MediaLog.info("QT_PlayerManagerStat", builder.append(count).toString());
                mStat.bufferTime = 0L;
            }
            mStat.startPosition = -1L;
        }

        BufferedProgressHandler progressHandler = this.bufferedProgress;
        if (progressHandler != null) {
            MediaLog.info("QT_SDKBufferedProgressHandler", "bufferingEnd mLastProgress=" + progressHandler.progress);
            // bufferEnded stops the 80 to 100 rescaling in onBufferingUpdate, and the byte count
            // starts over.
            progressHandler.bufferEnded = true;
            progressHandler.loadedBytes = 0L;
            progressHandler.reset();
        }

        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.onMediaInfoBufferingEnd();
        }

        // The panel resumes after buffering only in core state 3, the state toggleDanmaku resumes
        // on.
        if (this.danmakuHelper != null && this.player.getCurrState() == 3) {
            DanmakuController helper = this.danmakuHelper;
            MediaLog.info(helper.tag, "onMediaInfoBufferingEnd");
            DanmakuInputPanel panel = helper.view;
            if (panel != null) {
                panel.onResume();
            }
        }
    }

    @Override
    public void onMediaInfoBufferingStart() {
        MediaLog.debug("QT_MediaPlayerManager", "onMediaInfoBufferingStart");
        if (this.player == null) {
            return;
        }

        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            // Start time for the cost in onMediaInfoBufferingEnd; a second start before an end
            // overwrites it.
            mStat.bufferTime = System.currentTimeMillis();
            MediaLog.info("QT_PlayerManagerStat", "onMediaInfoBufferingStart seekTo=" + mStat.startPosition);
        }

        BufferedProgressHandler progressHandler = this.bufferedProgress;
        if (progressHandler != null) {
            MediaLog.info("QT_SDKBufferedProgressHandler", "bufferingStart mLastProgress=" + progressHandler.progress);
            MediaLog.info("QT_SDKBufferedProgressHandler",
                    "start mLastProgress=" + progressHandler.progress + "--progress=" + 0.0F);
            // Shown progress restarts at 0 for each stall.
            progressHandler.setProgress(0.0F);
        }

        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.onMediaInfoBufferingStart();
        }

        // The panel pauses during buffering in state 3 and resumes when buffering ends.
        if (this.danmakuHelper != null && this.player.getCurrState() == 3) {
            DanmakuController helper = this.danmakuHelper;
            MediaLog.info(helper.tag, "onMediaInfoBufferingStart");
            DanmakuInputPanel panel = helper.view;
            if (panel != null) {
                panel.onPause();
            }
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        BufferedProgressHandler progressHandler = this.bufferedProgress;
        if (progressHandler != null) {
            // Once the moov has been read and progress has reached 80, raw percents below 100 are
            // squeezed into 80 to 100: 50 becomes about 90 and 0 stays 80. 100 passes through
            // unchanged.
            float progress = percent;
            if (!progressHandler.bufferEnded && progressHandler.moovReady && progressHandler.progress >= 80.0F
                    && progress < 100.0F) {
                progress = progress * 0.19999999F + 80.0F;
                MediaLog.info("QT_SDKBufferedProgressHandler", "bufferedProgress progress=" + progress);
            }
            progressHandler.setProgress(progress);
        } else {
            // Without a progress handler the host gets the raw percent; with one, only setProgress
            // is called here.
            PlayerListener listener = this.params.callBack;
            if (listener != null) {
                listener.onBufferingUpdate(percent);
            }
        }
    }

    /**
     * Sends the percent to the host and to the controller view; params must be set.
     */
    public void notifyBufferingUpdate(int percent) {
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
        if (player != null && player.getControllerView() != null) {
            player.getControllerView().onBufferingUpdate(percent);
        }
    }

    @Override
    public void onBitrate(long bitrate) {
        if (this.params != null && this.params.callBack != null) {
            this.params.callBack.onBitrate(bitrate);
        }
    }

    @Override
    public void onStart() {
        MediaLog.debug("QT_MediaPlayerManager", "surfaceChanged");
        // The screen proxy is toggled before the host hears of the start.
        if (this.screenSwitch != null) {
            this.screenSwitch.toggleScreen();
        }

        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onSeekTo(int position, int prevPosition) {
        MediaLog.info("QT_MediaPlayerManager", "onSeekTo position=" + position + " prevPosition=" + prevPosition);
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            MediaLog.info("QT_PlayerManagerStat", "onSeekTo position = " + position + " prevPosition=" + prevPosition);
            // playedTime adds the distance played since the last position mark: with
            // preparedPosition 10000 and prevPosition 25000, 15000 is added. When the mark is 0,
            // all of prevPosition is added. The new position then becomes the mark, and it makes
            // the next buffering count as manual.
            long seekPosition = mStat.startPosition = position;
            long preparedPosition = mStat.preparedPosition;
            String label;
            if (preparedPosition != 0L) {
                mStat.playedTime = Math.abs(prevPosition - preparedPosition) + mStat.playedTime;
                label = "onSeekTo mStartPos != 0, mPlayedTime= ";
            } else {
                mStat.playedTime += (long) prevPosition;
                label = "onSeekTo mStartPos == 0, mPlayedTime= ";
            }
            MediaLog.info("QT_PlayerManagerStat", label + mStat.playedTime);
            mStat.preparedPosition = seekPosition;
        }

        BufferedProgressHandler progressHandler = this.bufferedProgress;
        if (progressHandler != null) {
            MediaLog.info("QT_SDKBufferedProgressHandler", "seek mLastProgress=" + progressHandler.progress);
            // Progress restarts at 0 after a seek.
            progressHandler.reset();
            progressHandler.setProgress(0.0F);
        }

        DanmakuController helper = this.danmakuHelper;
        if (helper != null) {
            // Danmaku follows the seek, given whether the core is playing.
            helper.onSeek(position, this.isPlaying());
        }
        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.onSeekTo(position, prevPosition);
        }
    }

    @Override
    public void onSubtitleCues(List<StyledCue> cues) {
        if (this.params != null && this.params.callBack != null) {
            this.params.callBack.onSubtitleCues(cues);
        }
    }

    @Override
    public void onInfo(int what, String msg) {
        PlayerSwitchStat mStat = this.stat;
        // The first "what_msg" is kept, so 2 and "ok" give "2_ok".
        if (mStat != null && com.didiglobal.booster.instrument.c.isNullOrEmpty(mStat.title)) {
            mStat.title = what + "_" + msg;
            MediaLog.debug("QT_PlayerManagerStat", "costTimeBySeekmap =  t2_3_3=" + mStat.title);
        }
    }

    @Override
    public void onModeChanged(boolean isNetwork, int bytes) {
        BufferedProgressHandler progressHandler = this.bufferedProgress;
        if (progressHandler != null) {
            // Bytes add up. While moovSize is known, loaded/moovSize maps to 0 to 80, so 500 of
            // 1000 gives 40. Going past the moov size pins progress at 80 and zeroes moovSize, so
            // later bytes stop moving it.
            long loaded = progressHandler.loadedBytes + bytes;
            progressHandler.loadedBytes = loaded;
            long moovSize = progressHandler.moovSize;
            if (moovSize > 0L) {
                if (loaded <= moovSize) {
                    progressHandler.setProgress(loaded * 0.8F * 100.0F / moovSize);
                } else {
                    progressHandler.setProgress(80.0F);
                    progressHandler.moovSize = 0L;
                }
            }
        }

        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.onModeChanged(isNetwork, bytes);
        }
    }

    @Override
    public void onFrameReady(Bitmap bitmap) {
        // firstFrameShown goes false each time a frame bitmap is delivered.
        firstFrameShown = false;
        if (this.params != null && this.params.callBack != null) {
            this.params.callBack.onFrameReady(bitmap);
        }
    }

    @Override
    public void onDataSelected(boolean selected, MediaGroup trackGroup, boolean decoderChanged) {
        MediaLog.debug("QT_MediaPlayerManager", "onTracksChanged");
        PlayerSwitchStat mStat = this.stat;
        // tracksT3 is measured from startTime plus stage2Time, that is from the prepared mark, and
        // only once.
        if (mStat != null && mStat.tracksT3 == 0L) {
            mStat.tracksT3 = com.google.android.material.internal.c.elapsedSince(mStat.startTime + mStat.stage2Time);
            MediaLog.debug("QT_PlayerManagerStat", "onTracksChanged t3_0 =" + mStat.tracksT3);
        }

        // When an Exo-family core reports a decoder change, the switch is reported with
        // -2147483646 in place of what, extra and errCode. params.playerType then follows the
        // core's actual type.
        if (decoderChanged) {
            int type = params.playerType;
            if (type == 1004 || type == 1008) {
                PlayerSwitchStat switchStat = stat;
                if (switchStat != null) {
                    switchStat.reportSwitchCore(context.getApplicationContext(), -2147483646, -2147483646,
                            "Exo decoder changed", params.playerType, getPlayerType(), params, -2147483646);
                }
                params.playerType = getPlayerType();
            }
        }

        PlayerListener listener = params.callBack;
        if (listener != null) {
            // The host gets the current core before the track data.
            listener.onCurrentCore(getPlayerType());
            params.callBack.onDataSelected(selected, trackGroup, decoderChanged);
        }

        // The audio check is skipped when the encryption index has an added audio length of at
        // least 1.
        EncryptIndex encryptIndex = com.didiglobal.booster.instrument.sharedpreferences.io.b.getEncryptIndex(params, context, true);
        if ((encryptIndex == null || encryptIndex.getAudioAddLen() < 1) && trackGroup != null) {
            List<MediaItem> audioTracks = trackGroup.subGroups;
            if (audioTracks != null && !audioTracks.isEmpty()) {
                int type = params.playerType;
                if (type == 1004 || type == 1008) {
                    boolean supported = false;
                    // supported ends true only if some subgroup is selected. With none selected,
                    // an UnsupportedAudioFormat switch is reported with -2147483647, but no core
                    // switch happens here.
                    for (MediaItem item : trackGroup.subGroups) {
                        supported = item.selected;
                        if (supported) {
                            break;
                        }
                    }
                    if (!supported) {
                        PlayerSwitchStat switchStat = stat;
                        if (switchStat != null) {
                            switchStat.reportSwitchCore(context.getApplicationContext(), -2147483647, -2147483647,
                                    "UnsupportedAudioFormat", getPlayerType(), getPlayerType(), params, -2147483646);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSubtitleReset() {
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onSubtitleReset();
        }
    }

    @Override
    public void onSubtitleParsed(ParseResult result) {
        PublishHostLocator.getHostBuilder("subtitle_parse").put("type", "result").put("source_path", result.path)
                .put("mime_type", result.format).put("suffix", com.google.android.material.internal.c.getFileSuffix(result.path))
                .put("used_time", String.valueOf(result.parseTime)).put("status", String.valueOf(result.resultCode))
                .put("msg", result.errorMessage).put("subtitle", result.content).send();
    }

    @Override
    public void onSurfaceType(int position) {
        MediaLog.debug("QT_MediaPlayerManager", "onPrepared");
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onSurfaceType(position);
        }

        // On prepare, the start position becomes the mark for playedTime, playedTime starts over
        // and stage2Time is taken from startTime.
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            mStat.preparedPosition = position;
            mStat.playedTime = 0L;
            mStat.stage2Time = com.google.android.material.internal.c.elapsedSince(mStat.startTime);
            MediaLog.debug("QT_PlayerManagerStat", "onPrepared mStartPos =" + mStat.preparedPosition
                    + " mT2=" + mStat.stage2Time);
        }

        if (screenSwitch != null) {
            screenSwitch.refreshScreenState();
        }
        // Restarts the sensor that makePlayer stopped.
        if (sensor != null) {
            sensor.startListening();
        }
    }

    @Override
    public void onPreviewMode(boolean supported) {
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            // 1 when supported, 2 otherwise.
            mStat.audioTrackCount = supported ? 1 : 2;
        }
    }

    @Override
    public void onDispose() {
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            // textT3 is overwritten on every call, unlike most timing fields.
            mStat.textT3 = com.google.android.material.internal.c.elapsedSince(mStat.startTime);
            MediaLog.debug("QT_PlayerManagerStat", "textRenderedFirstFrame mTextT3=" + mStat.textT3);
        }
    }

    @Override
    public void onLoadingChanged() {
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onLoadingChanged();
        }
    }

    @Override
    public void onReady() {
        MediaLog.info("QT_MediaPlayerManager", "onPlayerPlay");
        PlayerListener listener = params.callBack;
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onAudioTrackChanged(int coreType) {
        MediaLog.debug("QT_MediaPlayerManager", "onPlayerCoreCreated coreType=" + coreType);
        // Built once per manager, and only when the inner player is looping; player must be
        // non-null.
        if (bufferedProgress == null) {
            Player innerPlayer = player.player;
            if (innerPlayer != null && innerPlayer.isLooping()) {
                bufferedProgress = new BufferedProgressHandler(player.getHandler(), this, getPlayerType());
            }
        }
    }

    @Override
    public void onAttach() {
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            mStat.hardwareEnabled = 1;
            MediaLog.info("QT_PlayerManagerStat", "hardwareEable =  hardwareEable =" + mStat.hardwareEnabled);
        }
    }

    /**
     * Rebuilds the core with surface type 1, which stays in params, and restarts from
     * params.position. Null publish params make startPlay reset the controller with true.
     */
    @Override
    public void onClose() {
        player.closePlayer();
        PlayerConfig config = params;
        config.surfaceType = 1;
        makePlayer(config);
        startPlay(null);
    }

    @Override
    public void onPlayerPause() {
        MediaLog.info("QT_MediaPlayerManager", "onPlayerPause");
        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.onPlayerPause();
        }
        // 纯音频模式不释放音频焦点
        if (params == null || !(params.isPureAudioMode || params.videoToAudio)) {
            dismissAudioFocus();
        }
    }

    @Override
    public void onFinish() {
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            mStat.audioRenderTime = com.google.android.material.internal.c.elapsedSince(mStat.startTime);
        }
        // When a stream in video mode has no video format, the audio first frame is handled as the
        // first frame, so subtitles, flags and host callbacks still run. Audio mode forwards
        // onFinish instead.
        if (player.getVideoFormat() == null && !params.isPureAudioMode) {
            MediaLog.debug("QT_MediaPlayerManager", "onAudioRenderedFirstFrame video mode but not video");
            onRenderedFirstFrame();
        } else {
            MediaLog.debug("QT_MediaPlayerManager", "onAudioRenderedFirstFrame audio mode");
            PlayerListener listener = params.callBack;
            if (listener != null) {
                listener.onFinish();
            }
        }
    }

    @Override
    public void onClear() {
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            MediaLog.info("QT_PlayerManagerStat", "ffmpeg snif成功");
            // Only a flag; it is kept until resetStat.
            mStat.isEncrypted = true;
        }
    }

    @Override
    public void onFirstPacket() {
        PlayerSwitchStat mStat = stat;
        if (mStat != null && mStat.surfaceCreatedTime == 0L) {
            mStat.surfaceCreatedTime = com.google.android.material.internal.c.elapsedSince(mStat.startTime);
            MediaLog.debug("QT_PlayerManagerStat", "surfaceViewCreated =  t1_0=" + mStat.surfaceCreatedTime);
        }
    }

    @Override
    public void onTimeUpdate(int type, long cost) {
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            MediaLog.debug("QT_PlayerManagerStat", "firstFrameCost =  t3_2=" + cost);
            // firstFrameCost and its wall-clock start are stored once. renderedT3 in
            // onRenderedFirstFrame is measured from that start.
            if (mStat.firstFrameCost == 0L) {
                mStat.firstFrameStart = System.currentTimeMillis();
                mStat.firstFrameCost = cost;
            }
        }
    }

    @Override
    public void onScale(int width, int height) {
        MediaLog.debug("QT_MediaPlayerManager", "onVideoSizeChanged width=" + width + " height=" + height);
        PlayerListener listener = this.params.callBack;
        if (listener != null) {
            listener.onScale(width, height);
        }

        // A size change toggles the screen proxy after the host has seen it.
        if (this.screenSwitch != null) {
            this.screenSwitch.toggleScreen();
        }
    }

    /**
     * Decides what a core error leads to. It returns the host's answer, or true after it has
     * switched cores.
     */
    @Override
    public boolean selectDecoder(int what, int extra, String desc, int errCode) {
        MediaLog.error("QT_MediaPlayerManager",
                "onError what=" + what + " extra=" + extra + " errCode=" + errCode + " msg=" + desc);

        try {
            if (this.errorJson == null) {
                this.errorJson = new JSONObject();
            }
            // The code is keyed by the failing core type, so a later error on the same type
            // overwrites it.
            this.errorJson.put(String.valueOf(getPlayerType()), errCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Exo-family cores with extra from 400 to 499 do not switch. Stats are filled, the error
        // is reported, the map is dropped unsent and the host decides.
        if ((getPlayerType() == 1004 || getPlayerType() == 1008) && extra >= 400 && extra <= 499) {
            PlayerConfig httpConfig = this.params;
            if (httpConfig != null && httpConfig.callBack != null) {
                PlayerSwitchStat mStat = this.stat;
                if (mStat != null) {
                    mStat.errorWhat = what;
                    mStat.errorExtra = extra;
                    mStat.mediaUrl = desc;
                    mStat.errorCode = errCode;
                }
                reportError(what, extra, desc, errCode);
                if (this.errorJson != null) {
                    this.errorJson = null;
                }
                return this.params.callBack.selectDecoder(what, extra, desc, errCode);
            }
        }

        PlayerConfig config = this.params;
        // Online-decryption path: needs a host, urls empty by c.isNullOrEmpty, and an Exo player
        // whose current source is encryptReady.
        if (config != null && config.callBack != null && com.google.android.material.internal.c.isNullOrEmpty(config.urls)) {
            boolean encryptReady = false;
            MediaPlayerCore core = this.player;
            if (core != null) {
                Player innerPlayer = core.player;
                PlayerApi api;
                ExoMediaSource source;
                encryptReady = innerPlayer instanceof NativeMediaPlayer
                        && (api = ((NativeMediaPlayer) innerPlayer).mPlayer) instanceof ExoMediaPlayer
                        && (source = ((ExoMediaPlayer) api).currentSource) != null && source.encryptReady;
            }
            if (encryptReady) {
                int flags = playerFlags;
                // Both masks match only once 1004 and 1008 have both been tried. With flags 1020
                // (1004|1008), 1020&1008 is 1008 and 1020&1004 is 1004, so the error goes to the
                // host instead of a switch.
                if ((flags & 0x3f0) == 1008 && (flags & 0x3ec) == 1004) {
                    PlayerSwitchStat mStat = this.stat;
                    if (mStat != null) {
                        mStat.errorWhat = what;
                        mStat.errorExtra = extra;
                        mStat.mediaUrl = desc;
                        mStat.errorCode = errCode;
                    }
                    reportError(what, extra, desc, errCode);
                    JSONObject json = this.errorJson;
                    if (json != null) {
                        this.params.callBack.onSourceWarning(json.toString());
                        this.errorJson = null;
                    }
                    // A network-unreachable message keeps its own extra and text. Any other error
                    // goes out with extra -9999 and "online decrypt error=" before the message.
                    if (!TextUtils.isEmpty(desc) && desc.contains("ConnectException: Network is unreachable")) {
                        return this.params.callBack.selectDecoder(what, extra, desc, errCode);
                    }
                    return this.params.callBack.selectDecoder(what, -9999, "online decrypt error=" + desc, errCode);
                }
            }
        }

        if ((getPlayerType() == 1004 || getPlayerType() == 1008) && desc != null
                && desc.contains("UnsupportedFormatException")) {
            // Keeps seven characters from the "-->" marker, so "x-->abcd1" gives "-->abcd". A
            // marker at index 0, or too near the end, leaves lastUrl unchanged.
            int index = desc.indexOf("-->");
            if (index > 0) {
                int end = index + 7;
                if (desc.length() > end) {
                    this.lastUrl = desc.substring(index, end);
                }
            }
        }

        // The core type is read before the null checks below, so player must be set when errors
        // arrive.
        int playerType = this.player.getPlayerType();
        MediaLog.debug("QT_MediaPlayerManager", "switchNativeCore what=" + what + "--extra=" + extra + "--msg=" + desc
                + "--playerCore=" + playerType + "--errCode=" + errCode);
        boolean switched = false;
        if (this.player != null && this.params != null && !isWebSource()) {
            int flags = playerFlags;
            // The bits of 1001, 1004 and 1008 overlap, so a mask test passes only when every bit
            // of that value is set. Trace from 1004 with flags 0, isDecoding and exoEnable: the
            // first error moves to 1008 with flags 1020. An error there finds 1020&1004 is 1004,
            // so 1001 is next with flags 1021, and an error on 1001 finds 1021&1001 is 1001 and
            // falls through to reporting.
            if ((flags & 0x3e9) != 1001 || what == 5 && playerType == 1004 && (flags & 0x3f0) != 1008) {
                int triedFlags = flags | playerType;
                playerFlags = triedFlags;
                // 0 means no other core is left to try
                int nextType = 0;
                // From 1004 the next core is 1008 when isDecoding and exoEnable hold and 1008 is
                // untried. Otherwise it is native 1001, and this errCode is kept in lastErrCode.
                if (1004 == playerType) {
                    int currentFlags;
                    if (isDecoding() && this.params.exoEnable && ((currentFlags = playerFlags) & 0x3f0) != 1008) {
                        playerFlags = currentFlags | 0x3f0;
                        nextType = 1008;
                    } else {
                        lastErrCode = errCode;
                        playerFlags = playerFlags | 0x3e9;
                        nextType = 1001;
                    }
                } else if (1008 == playerType) {
                    // From 1008 the next core is 1004 when exoEnable holds and 1004 is untried;
                    // otherwise it is 1001.
                    if (this.params.exoEnable && (triedFlags & 0x3ec) != 1004) {
                        playerFlags = triedFlags | 0x3ec;
                        nextType = 1004;
                    } else {
                        lastErrCode = errCode;
                        playerFlags = triedFlags | 0x3e9;
                        nextType = 1001;
                    }
                } else {
                    // Any other core only marks 1001 as tried. nextType stays 0, so the error is
                    // reported instead of switching.
                    playerFlags = triedFlags | 0x3e9;
                }
                if (nextType != 0) {
                    PlayerSwitchStat mStat = this.stat;
                    if (mStat != null) {
                        mStat.reportSwitchCore(context.getApplicationContext(), what, extra, desc, playerType, nextType,
                                this.params, errCode);
                    }
                    // Stats are cleared before the rebuild, so timings of the failed attempt do
                    // not mix into the next. resetStat also zeroes startTime, which startPlay sets
                    // again.
                    resetStat();
                    PlayerConfig switchConfig = this.params;
                    switchConfig.playerType = nextType;
                    // Native 1001 gets surface type 1 when 0 was configured.
                    if (nextType == 1001 && switchConfig.surfaceType == 0) {
                        switchConfig.surfaceType = 1;
                    }
                    // The failed core is closed, and makePlayer reuses the same MediaPlayerCore to
                    // create the new type. startPlay(null) resets the controller for the restart.
                    this.player.closePlayer();
                    makePlayer(this.params);
                    startPlay(null);
                    switched = true;
                }
            }
        }
        if (switched) {
            return true;
        }

        // A final native failure carries the code left by the earlier Exo-family core, e.g. 3 + 5
        // = 8.
        if (this.player.getPlayerType() == 1001) {
            errCode = lastErrCode + errCode;
        }

        Log.e("QT_MediaPlayerManager", "errCode = " + errCode);
        PlayerSwitchStat mStat = this.stat;
        if (mStat != null) {
            mStat.errorWhat = what;
            mStat.errorExtra = extra;
            mStat.mediaUrl = desc;
            mStat.errorCode = errCode;
        }

        setLooping(false);
        reportError(what, extra, desc, errCode);
        // Collected per-core codes go to the host once, and then the map is cleared.
        JSONObject json = this.errorJson;
        if (json != null) {
            this.params.callBack.onSourceWarning(json.toString());
            this.errorJson = null;
        }

        PlayerListener listener = this.params.callBack;
        // Without a host, the error counts as not handled.
        return listener != null && listener.selectDecoder(what, extra, desc, errCode);
    }

    public void setLooping(boolean looping) {
        MediaLog.debug("QT_MediaPlayerManager", "setLooping isLooping=" + looping);
    }

    /**
     * Stops progress updates and hands the error to the log listener, or to Log.e when there is
     * none.
     */
    public final void reportError(int what, int extra, String desc, int errCode) {
        BufferedProgressHandler progressHandler = this.bufferedProgress;
        if (progressHandler != null) {
            MediaLog.info("QT_SDKBufferedProgressHandler", "playerError mLastProgress=" + progressHandler.progress);
            progressHandler.reset();
            progressHandler.handler.removeCallbacks(progressHandler.progressTask);
        }

        // The message is what-extra-errCode-desc, so what 1, extra 2, errCode 7 and desc "io" give
        // "1-2-7-io".
        RuntimeException exception = new RuntimeException(what + "-" + extra + "-" + errCode + "-" + desc);
        LogListener logListener = MediaLog.getListener();
        if (logListener != null) {
            logListener.exception("QT_MediaPlayerManager", exception);
        } else {
            Log.e("QT_MediaPlayerManager", MediaLog.stackTraceToString(exception));
        }
    }

    /**
     * Zeroes the timings and counters so the write-once guards fire again on the next attempt.
     * startPosition goes to -1, the no-seek value onMediaInfoBufferingEnd checks, and audioDisable
     * becomes an empty string.
     */
    public final void resetStat() {
        PlayerSwitchStat currentStat = this.stat;
        if (currentStat != null) {
            currentStat.preparedPosition = 0L;
            currentStat.playedTime = 0L;
            currentStat.autoBufferTime = 0L;
            currentStat.autoBufferCount = 0L;
            currentStat.manualBufferTime = 0L;
            currentStat.manualBufferCount = 0L;
            currentStat.startPosition = -1L;
            stat.startTime = 0L;
            stat.bufferTime = 0L;
            stat.stage1Time = 0L;
            stat.stage2Time = 0L;
            stat.stage3Time = 0L;
            stat.createPlayTime = 0L;
            stat.seekPosition = 0L;
            stat.snifT2 = 0L;
            stat.tracksT2 = 0L;
            stat.indexT2 = 0L;
            stat.snifT2_2 = 0L;
            stat.tracksT2_2 = 0L;
            stat.indexT2_2 = 0L;
            stat.title = null;
            stat.tracksT3 = 0L;
            stat.decodeInitT3 = 0L;
            stat.decodeInitT3_1 = 0L;
            stat.decodeInitT3_2 = 0L;
            stat.decodeInitT3_3 = 0L;
            stat.firstFrameCost = 0L;
            stat.firstFrameStart = 0L;
            stat.renderedT3 = 0L;
            stat.surfaceCreatedTime = 0L;
            stat.ffmpegParseTime = null;
            stat.surfaceType = 0;
            stat.scheme = null;
            stat.isNetwork = false;
            stat.errorWhat = 0;
            stat.errorExtra = 0;
            stat.errorCode = 0;
            stat.mediaUrl = null;
            stat.moovSize = 0L;
            stat.networkVideoSize = 0L;
            stat.encryptHeaderTag = 0;
            stat.makeTime = 0L;
            stat.startedTime = 0L;
            stat.ffmpegParseError = null;
            stat.hardwareEnabled = 0;
            stat.isEncrypted = false;
            stat.tracks = null;
            stat.trackElstBuilder = null;
            stat.unsupportedMimetype = null;
            stat.audioRenderTime = 0L;
            stat.exoParseError = null;
            stat.audioTrackCount = 0;
            stat.audioDisable = "";
            stat.textT3 = 0L;
        }

    }

    @Override
    public void onSubtitleDelay(String brand, long available) {
        MediaLog.debug("QT_MediaPlayerManager", "onSniffer brand=" + brand + "--available=" + available);
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            if (brand != null && brand.length() > 12
                    && DataSourceUtils.matchesMarker(brand.substring(brand.length() - 12))) {
                // The last 12 characters of a brand longer than 12 are checked with
                // DataSourceUtils.matchesMarker, so a 20-character brand checks characters 8 to
                // 19. A match sets encryptHeaderTag to 2; a miss leaves it unchanged.
                mStat.encryptHeaderTag = 2;
            }
        }
    }

    /**
     * Copies stat into a new PlayStats; returns null until makePlayer has created stat.
     */
    public PlayStats buildStat() {
        PlayerSwitchStat mStat = stat;
        if (mStat != null) {
            PlayStats stats = new PlayStats();
            stats.startTime = mStat.startTime;
            stats.autoBufferTime = mStat.autoBufferTime;
            stats.autoBufferCount = mStat.autoBufferCount;
            stats.manualBufferTime = mStat.manualBufferTime;
            stats.manualBufferCount = mStat.manualBufferCount;
            stats.preparedPosition = mStat.preparedPosition;
            // playedTime is added to the new object's starting value rather than assigned.
            stats.playedTime += mStat.playedTime;
            stats.stage1Time = mStat.stage1Time;
            stats.stage2Time = mStat.stage2Time;
            stats.stage3Time = mStat.stage3Time;
            stats.surfaceCreatedTime = mStat.surfaceCreatedTime;
            stats.createPlayTime = mStat.createPlayTime;
            stats.seekPosition = mStat.seekPosition;
            stats.snifT2 = mStat.snifT2;
            stats.snifT2_2 = mStat.snifT2_2;
            stats.tracksT2 = mStat.tracksT2;
            stats.tracksT2_2 = mStat.tracksT2_2;
            stats.indexT2 = mStat.indexT2;
            stats.indexT2_2 = mStat.indexT2_2;
            stats.title = mStat.title;
            stats.tracksT3 = mStat.tracksT3;
            stats.decodeInitT3 = mStat.decodeInitT3;
            stats.decodeInitT3_1 = mStat.decodeInitT3_1;
            stats.decodeInitT3_2 = mStat.decodeInitT3_2;
            stats.decodeInitT3_3 = mStat.decodeInitT3_3;
            stats.firstFrameCost = mStat.firstFrameCost;
            stats.renderedT3 = mStat.renderedT3;
            stats.surfaceType = mStat.surfaceType;
            stats.scheme = mStat.scheme;
            stats.isNetwork = mStat.isNetwork;
            stats.errorWhat = mStat.errorWhat;
            stats.errorExtra = mStat.errorExtra;
            stats.mediaUrl = mStat.mediaUrl;
            stats.errorCode = mStat.errorCode;
            stats.moovSize = mStat.moovSize;
            stats.networkVideoSize = mStat.networkVideoSize;
            stats.encryptHeaderTag = mStat.encryptHeaderTag;
            stats.makeTime = mStat.makeTime;
            stats.startedTime = mStat.startedTime;
            // The builders become strings only when present. ffmpegParseError becomes "" when
            // absent, while the other two keep PlayStats' defaults.
            StringBuilder trackElst = mStat.trackElstBuilder;
            if (trackElst != null) {
                stats.trackElst = trackElst.toString();
            }

            StringBuilder unsupported = mStat.unsupportedMimetype;
            if (unsupported != null) {
                stats.unsupportedMimetype = unsupported.toString();
            }

            StringBuilder parseError = mStat.ffmpegParseError;
            stats.ffmpegParseError = parseError != null ? parseError.toString() : "";
            stats.ffmpegParseTime = mStat.ffmpegParseTime;
            stats.hardwareEnabled = mStat.hardwareEnabled;
            stats.isEncrypted = mStat.isEncrypted;
            stats.tracks = mStat.tracks;
            stats.audioRenderTime = mStat.audioRenderTime;
            stats.audioTrackCount = mStat.audioTrackCount;
            stats.audioDisable = mStat.audioDisable;
            stats.textT3 = mStat.textT3;
            return stats;
        } else {
            return null;
        }
    }

    /**
     * Given to the sensor in makePlayer, where it exposes this manager to the orientation handler.
     */
    public AutoRotateController.OrientationHandler sensorListener = new AutoRotateController.OrientationHandler() {
        public MediaPlayerManager getPlayerManager() { return MediaPlayerManager.this; }
    };

    @Override
    public void onFocusChanged(int focusChange) {
        // Pausing and resuming on focus changes happen only when phoneStateInternalHandle is set.
        // The host's setVolume below runs whenever params and a host exist.
        if (params != null && params.phoneStateInternalHandle) {
            MediaLog.debug("QT_MediaPlayerManager", "resolve focusChange=" + focusChange);
            // Read as AudioManager focus codes, -3 and -2 are transient losses, -1 a full loss,
            // and 1 to 4 gains. A transient loss while audio-only content is playing sets
            // continueToPlay before pausing.
            if (focusChange == -3 || focusChange == -2) {
                if ((params.isPureAudioMode || params.videoToAudio) && isPlaying()) {
                    continueToPlay = true;
                    MediaLog.debug("QT_MediaPlayerManager", "audio pause, and continueToPlay, focusChange=" + focusChange);
                }
                playerPause();
            } else if (focusChange == -1) {
                // A full loss pauses without setting continueToPlay, so audio-only playback is not
                // resumed on the next gain.
                playerPause();
            } else if (focusChange == 1 || focusChange == 2 || focusChange == 3 || focusChange == 4) {
                // Video resumes on a gain only when it is not playing and the Activity window has
                // focus.
                if (!params.isPureAudioMode && !params.videoToAudio) {
                    if (!isPlaying()) {
                        if (context instanceof Activity) {
                            if (((Activity) context).hasWindowFocus()) {
                                playerStart();
                            }
                        }
                    }
                }
                // Audio-only playback resumes once per transient loss, consuming continueToPlay.
                if ((params.isPureAudioMode || params.videoToAudio) && !isPlaying() && continueToPlay) {
                    continueToPlay = false;
                    playerStart();
                    MediaLog.debug("QT_MediaPlayerManager", "audio continueToPlay, focusChange=" + focusChange);
                }
            }
        }

        // setVolume gets the raw focus code on every change.
        if (params != null) {
            PlayerHost host = params.callBack;
            if (host != null) {
                host.setVolume(focusChange);
            }
        }
    }
}
