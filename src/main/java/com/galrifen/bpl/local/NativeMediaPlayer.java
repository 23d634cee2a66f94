/*
 * Adapts a backend PlayerApi, built by a PlayerStrategy, to the player-core, surface and marker
 * interfaces the rest of the player uses. openVideo turns the source strings into Uris, builds
 * PlayerOptions, creates the backend, registers the listener fields and hands over the data
 * sources. PreparedListener then sets mPrepared, notifies the MediaPlayerCore, sizes the surfaces
 * and replays any pending seek. Most controls and queries act only when mPlayer exists, mPrepared
 * is set and isInPlaybackState agrees, and that check reads the core's state. Surface callbacks,
 * for the main surface on this object and for the subtitle surface through
 * mSubtitleSurfaceCallback, attach or detach display targets. closePlayer tears all of this down
 * and clears the shared fields so that a later openVideo starts fresh.
 */
package com.galrifen.bpl.local;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.PlayerMarker;
import com.galrifen.bpl.Player;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.bpl.StateProvider;
import com.galrifen.bpl.controller.DefaultPlayerControl;
import com.galrifen.bpl.controller.VideoController;
import com.galrifen.bpl.local.exo.ExoMediaPlayer;
import com.galrifen.bpl.local.system.SystemMediaPlayer;
import com.galrifen.bpl.surface.VideoPlayerControl;
import com.galrifen.bpl.surface.VideoSurface;
import com.galrifen.bpl.surface.VideoSurfaceProvider;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.EncryptIndex;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * The fields are public and shared with the anonymous listeners below, which read them when each
 * callback fires rather than when they are registered, so clearing mPlayer or mPlayerCore silences
 * most callbacks.
 */
public class NativeMediaPlayer extends LocalPlayerBase implements PlayerStrategy.StrategyCallback, VideoPlayerControl, PlayerMarker {
    /**
     * Subtitle surface provider and its surface; closePlayer clears the provider's references,
     * releases the surface and nulls both fields.
     */
    public VideoSurfaceProvider mSubContainer;
    public VideoSurface mSubSurface;
    /**
     * Main surface provider; updateDisplay binds the backend to its current surface, and
     * getSurfaceType reads its surface type, giving -1 when it is absent.
     */
    public VideoSurfaceProvider mMainContainer;
    /**
     * Main surface, whose view getVideoView returns; PreparedListener fixes its buffer size once
     * the video dimensions are known.
     */
    public VideoSurface mMainSurface;
    /**
     * Written by setPreviewMode and read only when openVideo fills builder.muted, so a change
     * affects only the next player created.
     */
    public boolean mCacheEnabled;
    public boolean mAutoPlay;
    /**
     * Last position read from the backend; getCurrentPosition returns it when the backend can't be
     * queried, and closePlayer resets it to 0.
     */
    public int mLastPosition;
    /**
     * Forwards the subtitle surface's lifecycle to mPlayer using mSubSurface's holder, and answers
     * size and type queries by delegating to the outer player.
     */
    public final VideoPlayerControl mSubtitleSurfaceCallback = new VideoPlayerControl() {

        @Override
        public void surfaceChanged() {
            MediaLog.debug("QT_NativeMediaPlayer", "subtitleSurfaceChanged");

            if (mPlayer != null && mSubSurface != null) {
                // Passes the holder together with the surface's current width and height so the
                // backend can size its output to the resized subtitle surface.
                mPlayer.setDisplaySize(mSubSurface.getSurfaceHolder(), mSubSurface.getSurfaceWidth(), mSubSurface.getSurfaceHeight());
            }
        }

        @Override
        public void surfaceCreated() {
            MediaLog.debug("QT_NativeMediaPlayer", "subtitleSurfaceCreated");

            if (mPlayer != null && mSubSurface != null) {
                mPlayer.setDisplay(mSubSurface.getSurfaceHolder());
            }
        }

        @Override
        public void surfaceDestroyed() {
            MediaLog.debug("QT_NativeMediaPlayer", "subtitleSurfaceDestroyed");

            if (mPlayer != null && mSubSurface != null) {
                mPlayer.detachSurface(mSubSurface.getSurfaceHolder());
            }
        }

        @Override
        public boolean onConfigurationChanged(Configuration newConfig) {
            // Always returns false, whatever the new configuration holds.
            return false;
        }

        @Override
        public int getVideoHeight() {
            return NativeMediaPlayer.this.getVideoHeight();
        }

        @Override
        public int getPlayerType() {
            return NativeMediaPlayer.this.getPlayerType();
        }

        @Override
        public int getVideoWidth() {
            return NativeMediaPlayer.this.getVideoWidth();
        }

        @Override
        public void onSurfaceDetachedFromWindow() {

        }
    };
    /**
     * Set to -1 by openVideo; getDuration reuses it only while it is positive.
     */
    public int mCachedDuration;
    /**
     * Pending seek target stored by seekTo or accurateSeekTo while the backend isn't ready, then
     * applied by openVideo for types 1004 and 1008 or by PreparedListener after preparation.
     */
    public int mSeekWhenPrepared;
    public PlayerApi.OnSubtitleListener mSubtitleListener = new PlayerApi.OnSubtitleListener() {

    };
    public PlayerApi.OnVideoSizeListener mVideoSizeListener = new PlayerApi.OnVideoSizeListener() {
        public void onVideoSize(PlayerApi mp, int width, int height, int sarNum) {
            MediaLog.debug("QT_NativeMediaPlayer", "onVideoSizeChanged width = " + width + " height = " + height);
            // Marks the size as known, which is the readiness test seekTo and accurateSeekTo use
            // when playerKind is not -1.
            mVideoSizeKnown = true;
            // Reads through the outer getters, which return 0 until the player is prepared and in
            // a playback state, so these fields can hold 0 at this point.
            mVideoWidth = NativeMediaPlayer.this.getVideoWidth();
            mVideoHeight = NativeMediaPlayer.this.getVideoHeight();
            if (mMainContainer != null) {
                VideoSurface surface = mMainContainer.surface;
                if (surface != null) {
                    // Both surfaces receive the raw width, height and sarNum from the event, not
                    // the cached mVideoWidth and mVideoHeight.
                    surface.rotate(width, height, sarNum);
                }
            }

            if (mSubContainer != null) {
                VideoSurface surface = mSubContainer.surface;
                if (surface != null) {
                    surface.rotate(width, height, sarNum);
                }
            }

            if (mPlayerCore != null) {
                MediaPlayerCore core = (MediaPlayerCore) mPlayerCore;
                MediaLog.debug("QT_MediaPlayerCore", "onVideoSizeChanged width=" + width + " height=" + height);
                PlayerListener callback = core.playerCallback;
                if (callback != null) {
                    callback.onScale(width, height);
                }
            }
        }
    };
    public PreparedListener mPreparedListener;
    public PlayerApi.OnErrorListener mErrorListener = new PlayerApi.OnErrorListener() {
        public boolean onError(PlayerApi mp, int framework_err, int impl_err, String str, int errCode) {
            MediaLog.debug("QT_NativeMediaPlayer", "Error: " + framework_err + "," + impl_err + ", errCode=" + errCode);
            // Returns true only when a core exists and its onError returns true; with no core the
            // error is reported as not handled.
            return mPlayerCore != null && ((MediaPlayerCore) mPlayerCore).onError(framework_err, impl_err, str, errCode);
        }
    };
    public PlayerApi.PlayerListener mBufferUpdateListener = new PlayerApi.PlayerListener() {
        @Override
        public void onInfo(PlayerApi mp, int percent) {
            // The percentage reaches the core only while mPlayerCore is set, so updates that
            // arrive after closePlayer are dropped.
            if (mPlayerCore != null) {
                ((MediaPlayerCore) mPlayerCore).dispatchBufferingUpdate(percent);
            }

        }

        @Override
        public void onCompletion() {
            // The result is discarded; the call is made so that getCurrentPosition refreshes
            // mLastPosition if its conditions hold.
            NativeMediaPlayer.this.getCurrentPosition();
        }
    };
    public PlayerApi.OnInfoListener mInfoListener = new NativeInfoListener() {
        // 701/702: buffering start/end, 3: first video frame, 607: M3U8 info, 4: first audio frame
        public boolean onInfo(PlayerApi mp, int framework_err, int impl_err) {
            // Without a backend or a core every code is reported as not handled by returning
            // false.
            if (mPlayer != null && mPlayerCore != null) {
                if (framework_err == 701) {
                    MediaLog.debug("QT_NativeMediaPlayer", "BufferingStart currPos = " + NativeMediaPlayer.this.getCurrentPosition());
                    ((MediaPlayerCore) mPlayerCore).onMediaInfoBufferingStart2();
                } else if (framework_err == 702) {
                    MediaLog.debug("QT_NativeMediaPlayer", "BufferingEnd");
                    ((MediaPlayerCore) mPlayerCore).onMediaInfoBufferingEnd2();
                } else if (framework_err == 3) {
                    MediaLog.debug("QT_NativeMediaPlayer", "onVideoRenderedFirstFrame");
                    // The flag is returned as it was before this call, so the first frame gives
                    // false after notifying the core, and repeats give true without notifying.
                    // openVideo clears the flag for each new source.
                    boolean rendered = mFirstVideoFrame;
                    if (!rendered) {
                        mFirstVideoFrame = true;
                        ((MediaPlayerCore) mPlayerCore).onVideoRenderedFirstFrame();
                    }

                    return rendered;
                } else if (framework_err == 607) {
                    MediaLog.info("QT_NativeMediaPlayer", "onVM3U8Info");
                    MediaPlayerCore core = (MediaPlayerCore) mPlayerCore;
                    MediaLog.info("QT_MediaPlayerCore", "onVM3U8Info");
                    PlayerListener callback = core.playerCallback;
                    if (callback != null) {
                        // The code itself (607) and impl_err are passed as the two arguments of
                        // onVideoSize.
                        callback.onVideoSize(framework_err, impl_err);
                    }
                } else if (framework_err == 4) {
                    MediaLog.debug("QT_NativeMediaPlayer", "onAudioRenderedFirstFrame");
                    boolean rendered = mFirstAudioFrame;
                    if (!rendered) {
                        mFirstAudioFrame = true;
                        MediaPlayerCore core = (MediaPlayerCore) mPlayerCore;
                        MediaLog.debug("QT_MediaPlayerCore", "onAudioRenderedFirstFrame");
                        Player player = core.player;
                        // The controller is told of the first frame only when the player has no
                        // media info, a surface type other than -1 exists and a controller view is
                        // present.
                        if (player != null && player.getMediaInfo() == null && core.getSurfaceType() != -1
                                && core.getControllerView() != null) {
                            core.getControllerView().renderedFirstFrame();
                        }
                        PlayerListener callback = core.playerCallback;
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }

                    return rendered;
                }

                // Reached for 607 and for every code not listed above, all of which count as
                // handled.
                return true;
            } else {
                return false;
            }
        }
    };
    public PlayerApi.OnTimedTextListener mTimedTextListener = new PlayerApi.OnTimedTextListener() {

    };
    public PlayerApi.OnCompletionListener mCompletionListener = new NativeCompletionListener() {

    };
    public PlayerApi.OnSeekListener mSeekListener = new NativeSeekListener() {

    };
    /**
     * Handler used to post display binding, the onStart notification and error delivery; the
     * constructor sets it and nothing here replaces it.
     */
    public Handler mHandler;
    public PlayerApi.OnBufferingListener mDataListener = new PlayerApi.OnBufferingListener() {

    };
    public PlayerApi.OnStrategyListener mPcmListener = new NativeAudioSessionListener() {

    };
    public PlayerApi mPlayer = null;
    public int mCurrentLayout = -1;
    public float mSpeed = -1.0f;
    public float mScale;
    public boolean mFirstAudioFrame = false;
    /**
     * Index passed into PlayerOptions at the next openVideo.
     */
    public EncryptIndex encryptIndex;
    /**
     * With -1, openVideo always builds a new backend rather than rebinding, and the seek readiness
     * test uses mTrackReady instead of mVideoSizeKnown.
     */
    public int playerKind;

    /**
     * Cast to MediaPlayerCore wherever callbacks are dispatched; closePlayer nulls it, which makes
     * isInPlaybackState false.
     */
    public StateProvider mPlayerCore;
    public Uri[] mSources;
    /**
     * Headers given to setDataSources with the sources at the next openVideo.
     */
    public Map<String, String> mHeaders;
    public int mVideoWidth;
    public int mVideoHeight;
    public boolean mVideoSizeKnown;
    /**
     * Set by PreparedListener.onPrepared or by prepare(), and cleared by openVideo and
     * closePlayer; it is the main gate for controls and queries.
     */
    public boolean mPrepared;
    /**
     * Set only by prepare(); the readiness test for seeks when playerKind is -1.
     */
    public boolean mTrackReady;
    public boolean mFirstVideoFrame = false;
    public String extraParam;
    /**
     * Creates the backend and supplies the type code; getPlayerType gives -1 while it is null, and
     * openVideo's catch turns a null factory into an error notification.
     */
    public PlayerStrategy playerFactory;

    public NativeMediaPlayer(Context context, Handler handler) {
        // Only the application context is passed to the base class, and openVideo also uses the
        // application context for PlayerOptions.
        super(context.getApplicationContext());
        mLastPosition = 0;
        mHandler = handler;
    }

    @Override
    public TrackFormat getMediaInfo() {
        return mPlayer != null ? mPlayer.getVideoInfo() : null;
    }

    @Override
    public boolean isLooping() {
        // True only when the video size is known and the backend reports that the stream is live.
        return mVideoSizeKnown && mPlayer != null && mPlayer.isLive();
    }

    @Override
    public int getCurrentIndex() {
        return mPlayer != null ? mPlayer.getSelectedTrack() : 0;
    }

    @Override
    public void setFullscreen(boolean looping) {
        if (mPlayer != null) {
            mPlayer.setScreenOn(looping);
        }
    }

    @Override
    public void releaseTexture() {
        MediaLog.debug("QT_NativeMediaPlayer", "releaseTexture");
        if (mPlayer != null) {
            // Stops playback but keeps mPlayer and does not reset or release it.
            mPlayer.stopPlayback();
        }

    }

    @Override
    public TrackFormat getCurrentMedia() {
        TrackFormat info = mPlayer != null ? mPlayer.getAudioInfo() : null;
        return info;
    }

    @Override
    public boolean isAvailable() {
        return mPlayer != null && mPlayer.isHardwareDecoding();
    }

    @Override
    public void setVideoLayout(int layout) {
        MediaLog.info("QT_NativeMediaPlayer", "setVideoLayout mode = " + layout);
        // The layout change is ignored until the player is prepared and in a playback state, then
        // it is applied to both providers so the subtitle surface follows the video.
        if (mPrepared && isInPlaybackState()) {
            if (mMainContainer != null) {
                mMainContainer.setVideoLayout(layout);
            }

            if (mSubContainer != null) {
                mSubContainer.setVideoLayout(layout);
            }
        }

    }

    @Override
    public void surfaceChanged() {
        // Nothing happens, not even the onStart notification, without both a core and a factory.
        if (mPlayerCore != null && playerFactory != null) {
            MediaLog.debug("QT_NativeMediaPlayer", "surfaceChanged");
            int playerKind = playerFactory.playerType;
            // Together these type tests hold only for type 1001, so the display is rebound only
            // for that type, once prepared and with a main surface present.
            if (mPlayer != null && mMainSurface != null && playerKind != 1002 && playerKind == 1001 && mPrepared) {
                updateDisplay();
            }

            // onStart is posted whether or not the display was rebound.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayerCore != null) {
                        PlayerListener callback = ((MediaPlayerCore) mPlayerCore).playerCallback;
                        if (callback != null) {
                            callback.onStart();
                        }
                    }

                }
            });
        }

    }

    @Override
    public void openVideo(String[] source) {
        // One Uri per input string, with matching indices.
        mSources = new Uri[source.length];

        for (int i = 0; i < source.length; ++i) {
            Uri src = Uri.parse(source[i].trim());
            String scheme = src.getScheme();
            if (scheme == null || scheme.equals("file")) {
                File file = new File(source[i]);
                if (file.exists()) {
                    src = Uri.fromFile(file);
                }
            } else if (TextUtils.isEmpty(src.getPath())) {
                File file_1 = new File(source[i]);
                if (file_1.exists()) {
                    src = Uri.fromFile(file_1);
                }
            }

            mSources[i] = src;
        }

        MediaLog.debug("QT_NativeMediaPlayer", "openVideo");
        // Empty input or a missing core returns here, leaving mSources set but no backend created.
        if (mSources == null || mSources.length == 0 || mPlayerCore == null) {
            return;
        }

        // Proceeds only when playerKind is -1 or a main surface exists; otherwise the call does
        // nothing beyond storing mSources.
        if (playerKind == -1 || mMainSurface != null) {
            MediaLog.debug("QT_NativeMediaPlayer", "openVideo mIsPrepared = " + mPrepared);
            // An existing backend with playerKind other than -1 is only rebound to the current
            // surface, and no new player is built.
            if (mPlayer != null && playerKind != -1) {
                updateDisplay();
            } else {
                // Clears the per-source flags so the first-frame callbacks fire again and seeks
                // wait for the new preparation.
                mVideoSizeKnown = false;
                mFirstVideoFrame = false;
                mFirstAudioFrame = false;
                mTrackReady = false;

                try {
                    mPrepared = false;
                    // -1 makes getDuration query the new backend instead of reusing the previous
                    // duration.
                    mCachedDuration = -1;
                    PlayerOptions.PlayerOptionsBuilder builder = new PlayerOptions.PlayerOptionsBuilder();
                    builder.context = context.getApplicationContext();
                    PlayerListener callback = ((MediaPlayerCore) mPlayerCore).playerCallback;
                    // The builder fields come from differently named sources: prepared from the
                    // callback's isMuted, muted from mCacheEnabled and path from extraParam.
                    builder.prepared = callback != null && callback.isMuted();
                    builder.autoPlay = mAutoPlay;
                    builder.handler = mHandler;
                    builder.uris = mSources;
                    builder.encryptIndex = encryptIndex;
                    builder.path = extraParam;
                    builder.muted = mCacheEnabled;
                    // This object receives the strategy's callbacks through the StrategyCallback
                    // interface.
                    builder.listener = NativeMediaPlayer.this;
                    PlayerOptions.PlayerOptionsImpl options = new PlayerOptions.PlayerOptionsImpl(builder);
                    mPlayer = playerFactory.createPlayer(options);
                    if (mPlayerCore != null) {
                        // The new backend's audio session id is reported to the core's callback
                        // right after creation.
                        int audioSessionId = mPlayer.getAudioSessionId();
                        PlayerListener trackCallback = ((MediaPlayerCore) mPlayerCore).playerCallback;
                        if (trackCallback != null) {
                            trackCallback.onAudioTrackChanged(audioSessionId);
                        }
                    }

                    // Types 1004 and 1008 skip the reset here, and closePlayer and closeSource
                    // skip it for the same two types.
                    if (getPlayerType() != 1004 && getPlayerType() != 1008) {
                        resetPlayer();
                    }

                    // The listener captures the pending seek at this moment, and later deferred
                    // seeks update its pendingSeek directly.
                    mPreparedListener = new PreparedListener(mSeekWhenPrepared);
                    mPlayer.setOnPreparedListenerCallback(mPreparedListener);
                    mPlayer.setOnVideoSizeListener(mVideoSizeListener);
                    mPlayer.setOnSubtitleListener(mSubtitleListener);
                    mPlayer.setOnErrorListener(mErrorListener);
                    mPlayer.setPlayerListener(mBufferUpdateListener);
                    mPlayer.setOnInfoListener(mInfoListener);
                    mPlayer.setOnTimedTextListener(mTimedTextListener);
                    mPlayer.setOnCompletionListener(mCompletionListener);
                    mPlayer.setOnSeekCompleteListener(mSeekListener);
                    mPlayer.setOnBufferingListener(mDataListener);
                    mPlayer.setOnStrategyListener(mPcmListener);
                    mPlayer.setAudioStream(3);
                    // The sources and headers are handed over only after every listener is
                    // registered, so no event from the new source can miss them.
                    mPlayer.setDataSources(mSources, mHeaders);
                    mPlayer.setLooping(true);
                    // Computed before the branch below, which may clear mSeekWhenPrepared, so a
                    // pending seek still reaches setAutoPlay as true.
                    boolean hasPendingSeek = false;
                    if (mSeekWhenPrepared != 0) {
                        hasPendingSeek = true;
                    }

                    if (getPlayerType() == 1004 || getPlayerType() == 1008) {
                        if (mSeekWhenPrepared != 0) {
                            // For types 1004 and 1008 the pending value is applied through
                            // selectTrack before preparation and cleared, so onPrepared does not
                            // apply it again. The listener's pendingSeek still carries the value
                            // to core.onPrepared.
                            mPlayer.selectTrack(mSeekWhenPrepared);
                            mSeekWhenPrepared = 0;
                        }
                    }

                    mPlayer.setAutoPlay(hasPendingSeek);
                    PlayerListener recoverCallback = ((MediaPlayerCore) mPlayerCore).playerCallback;
                    if (recoverCallback != null) {
                        recoverCallback.onReset();
                    }
                } catch (Exception e) {
                    // Any failure, including a null factory, is delivered through the handler. The
                    // flags stay cleared, and mPlayer may already hold the new backend.
                    mHandler.post(new ErrorNotifier(this, e));
                }

            }
        }
    }

    @Override
    public void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    public final void updateDisplay() {
        MediaLog.debug("QT_NativeMediaPlayer", "setDisplay");
        if (mPlayer != null && mMainContainer != null) {
            // The binding is posted, and mPlayer and mMainContainer are read again when it runs
            // because closePlayer or closeSource may clear them first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    PlayerApi player = mPlayer;
                    if (player != null) {
                        VideoSurfaceProvider container = mMainContainer;
                        if (container != null) {
                            try {
                                VideoSurface surface = container.surface;
                                if (surface != null) {
                                    int surfaceType = surface.getSurfaceType();
                                    // Surface type 0 is bound through its SurfaceHolder and type 1
                                    // through its view cast to TextureView; any other type is left
                                    // unbound.
                                    if (surfaceType == 0) {
                                        player.setSurfaceHolder(container.surface.getSurfaceHolder());
                                    } else if (surfaceType == 1) {
                                        player.setVideoTextureView((TextureView) container.surface.getSurfaceView());
                                    }
                                }
                            } catch (Exception e) {
                                // Binding failures are only printed, so the player keeps running
                                // without a display target.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        }

    }

    @Override
    public void prepare() {
        // Sets all three readiness flags directly, without the PreparedListener path, so the core
        // is not notified and no pending seek is replayed.
        mPrepared = true;
        mVideoSizeKnown = true;
        mTrackReady = true;
    }

    @Override
    public void startBuffering() {
        // Only the first source is used, and only once the player is prepared and in a playback
        // state.
        if (mPlayer != null && mSources != null && mSources.length != 0) {
            if (mPrepared && isInPlaybackState()) {
                try {
                    String scheme = mSources[0].getScheme();
                    String trackPath = (scheme != null && !"file".equals(scheme) && !"document".equals(scheme) ? mSources[0].toString() : mSources[0].getPath());
                    mPlayer.setSourceAt(trackPath, getCurrentPosition());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public void closePlayer() {
        MediaLog.debug("QT_NativeMediaPlayer", "closePlayer");
        // Pauses first, then resets (except for types 1004 and 1008) and releases the backend
        // before the surfaces and fields are cleared.
        stop();
        if (getPlayerType() != 1004 && getPlayerType() != 1008) {
            resetPlayer();
        }

        release();

        if (getPlayerType() != 1004 && getPlayerType() != 1008 && mPlayer != null) {
            try {
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Clears the providers' context, surface and ready flag before the surfaces themselves are
        // released.
        if (mMainContainer != null) {
            mMainContainer.appContext = null;
            mMainContainer.surface = null;
            mMainContainer.ready = false;
        }

        if (mSubContainer != null) {
            mSubContainer.appContext = null;
            mSubContainer.surface = null;
            mSubContainer.ready = false;
        }

        if (mMainSurface != null) {
            mMainSurface.release();
        }

        if (mSubSurface != null) {
            mSubSurface.release();
        }

        mMainSurface = null;
        mSubSurface = null;
        mMainContainer = null;
        mSubContainer = null;
        // Nulling the core makes isInPlaybackState return false and stops the listeners from
        // dispatching. mPlayer, mSeekWhenPrepared and mCachedDuration keep their values.
        mPlayerCore = null;
        mPrepared = false;
        mVideoSizeKnown = false;
        mTrackReady = false;
        mFirstVideoFrame = false;
        mFirstAudioFrame = false;
        mSources = null;
        mLastPosition = 0;
    }

    @Override
    public void surfaceCreated() {
        MediaLog.debug("QT_NativeMediaPlayer", "surfaceCreated mSeekWhenPrepared1 = " + mSeekWhenPrepared);
        // The core's callback is told the surface is ready before the display binding is posted.
        if (mPlayerCore != null) {
            PlayerListener callback = ((MediaPlayerCore) mPlayerCore).playerCallback;
            if (callback != null) {
                callback.onSurfaceReady();
            }
        }

        updateDisplay();
    }

    @Override
    public void setRequestHeaders(Map<String, String> headers) {
        mHeaders = headers;
    }

    @Override
    public void surfaceDestroyed() {
        MediaLog.debug("QT_NativeMediaPlayer", "surfaceDestroyed mSeekWhenPrepared1 = " + mSeekWhenPrepared);
        // Runs prepareAsync for every type except 1004, type 1008 included, and prints any
        // failure.
        if (getPlayerType() != 1004 && mPlayer != null) {
            try {
                mPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setPreviewMode(boolean b) {
        mCacheEnabled = b;
    }

    @Override
    public MediaGroup getCurrentTrackInfo() {
        // Returns null until the player is prepared and in a playback state.
        return mPlayer != null && isInPlaybackState() && mPrepared ? mPlayer.getTrackInfo() : null;
    }

    @Override
    public void requestVideoFocus() {
        View view = getVideoView();
        if (view != null) {
            view.requestFocus();
        }

    }

    @Override
    public String formatPosition(long position) {
        // Only types 1004 and 1008 return a string from getThumbnailAt for the position; every
        // other type, or an unready player, gets null.
        return mPlayer != null && mPrepared && isInPlaybackState() && (getPlayerType() == 1004 || getPlayerType() == 1008) ? mPlayer.getThumbnailAt(position) : null;
    }

    @Override
    public void attachEncryptIndex(EncryptIndex index) {
        encryptIndex = index;
    }

    @Override
    public int getVideoHeight() {
        try {
            // Yields 0 before preparation, outside a playback state, or when the backend throws.
            return mPlayer != null && mPrepared && isInPlaybackState() ? mPlayer.getVideoRotation() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public void closeSource() {
        // Same teardown as closePlayer for the backend, but it keeps the surfaces, containers and
        // core, and it nulls mPlayer so the next openVideo builds a new player.
        stop();
        if (getPlayerType() != 1004 && getPlayerType() != 1008) {
            resetPlayer();
        }

        release();
        mPlayer = null;
    }

    @Override
    public void setMirrorEnabled(boolean enable) {
        if (mPlayer != null) {
            mPlayer.enableMirror(enable);
        }

    }

    @Override
    public List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> getAttachments() {
        return mPlayer != null ? mPlayer.getAttachments() : null;
    }

    @Override
    public int getBufferPercentage() {
        // Reports 0 until the player is prepared and in a playback state.
        return mPlayer != null && mPrepared && isInPlaybackState() ? mPlayer.getBufferPercentage() : 0;
    }

    @Override
    public int getCurrentPosition() {
        // Types 1004 and 1008 are queried whenever they are prepared, even outside a playback
        // state and without a try block. Other types also need a playback state, and when they
        // fail they fall back to mLastPosition.
        if (mPlayer != null && mPrepared && (getPlayerType() == 1004 || getPlayerType() == 1008)) {
            mLastPosition = mPlayer.getCurrentPosition();
            return mLastPosition;
        } else {
            if (mPlayer != null && mPrepared && isInPlaybackState()) {
                try {
                    mLastPosition = mPlayer.getCurrentPosition();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return mLastPosition;
        }
    }

    @Override
    public int getDuration() {
        int duration;
        // For example, with a backend returning 120000 the first prepared call caches 120000 and
        // later calls return it without a query. A result of -1 or 0 is stored but never reused,
        // so the next call queries again.
        if (mPlayer != null && mPrepared && (getPlayerType() == 1004 || getPlayerType() == 1008)) {
            if (mCachedDuration > 0) {
                duration = mCachedDuration;
                return duration;
            } else {
                duration = mPlayer.getDuration();
            }
        } else {
            if (mPlayer != null && mPrepared && isInPlaybackState()) {
                if (mCachedDuration > 0) {
                    duration = mCachedDuration;
                    return duration;
                } else {
                    try {
                        mCachedDuration = mPlayer.getDuration();
                        duration = mCachedDuration;
                        return duration;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached when the player isn't ready or the backend threw, and -1 is then stored as
            // the cache.
            duration = -1;
        }

        this.mCachedDuration = duration;
        return duration;
    }

    @Override
    public long getBitrate() {
        return mPlayer != null ? mPlayer.getSeekPosition() : 0L;
    }

    @Override
    public int getSurfaceType() {
        // -1 when there is no main provider or surface; the first-audio-frame handling in onInfo
        // checks for this value.
        return mMainContainer != null && mMainContainer.surface != null ? mMainContainer.surface.getSurfaceType() : -1;
    }

    @Override
    public void onSurfaceDetachedFromWindow() {
        MediaLog.debug("QT_NativeMediaPlayer", "onSurfaceDetachedFromWindow");
    }

    @Override
    public void release() {
        // Releases the backend but keeps the reference; only closeSource nulls mPlayer afterwards.
        if (mPlayer != null) {
            try {
                mPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getPlayerType() {
        return playerFactory != null ? playerFactory.playerType : -1;
    }

    @Override
    public boolean containsTrack(String mime) {
        return mPlayer != null && isInPlaybackState() && mPrepared ? mPlayer.hasTrack(mime) : false;
    }

    @Override
    public boolean isInPlaybackState() {
        if (mPlayerCore != null && mPlayer != null) {
            int currState = mPlayerCore.getCurrState();
            // False for core states 0, 1 and 6 and whenever the core or backend is missing; nearly
            // every control here gates on this.
            return currState != 0 && currState != 1 && currState != 6;
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (mPlayer != null && mPrepared && isInPlaybackState()) {
            try {
                // A backend exception is printed and reported as not playing.
                return mPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    @Override
    public int isSeekable() {
        return mPlayer != null ? mPlayer.isSeekable() : 0;
    }

    @Override
    public boolean seekTo(int msec) {
        MediaLog.info("QT_NativeMediaPlayer", "seekTo position = " + msec);
        if (mPlayer != null && mPrepared && isInPlaybackState()) {
            boolean ready = true;
            if (getPlayerType() == 1004 && getPlayerType() == 1008) {
                ready = (getPlayerType() == 1004 || getPlayerType() == 1008)
                        && ((playerKind != -1 && mVideoSizeKnown) || (playerKind == -1 && mTrackReady));
            }
            if (ready) {
                try {
                    mPlayer.seekTo(msec);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // Reached when the player isn't ready. The target goes to both mSeekWhenPrepared and the
        // listener's pendingSeek so onPrepared applies it, and false signals the deferral.
        mSeekWhenPrepared = msec;
        if (mPreparedListener != null) {
            mPreparedListener.pendingSeek = msec;
        }

        return false;
    }

    @Override
    public void setBackgroundColor(int color) {
        View view = getVideoView();
        if (view != null) {
            view.setBackgroundColor(color);
        }

    }

    @Override
    public void setMute(boolean mute) {
        if (mPlayer != null) {
            mPlayer.setMute(mute);
        }

    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        View view = getVideoView();
        if (view != null) {
            view.setLayoutParams(params);
        }

        // The same params go to the subtitle view so it keeps the main view's layout.
        View subview = mSubSurface != null ? mSubSurface.getSurfaceView() : null;
        if (subview != null) {
            subview.setLayoutParams(params);
        }

    }

    @Override
    public void start() {
        MediaLog.info("QT_NativeMediaPlayer", "start");
        // Ignored before preparation; PreparedListener calls start again once the core state is 3.
        if (mPlayer != null && mPrepared && isInPlaybackState()) {
            try {
                mPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void stop() {
        MediaLog.info("QT_NativeMediaPlayer", "stop");
        // Pauses rather than stops, and only while playing; closePlayer and closeSource call it
        // first.
        if (mPlayer != null && mPrepared && isInPlaybackState() && isPlaying()) {
            try {
                mPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean accurateSeekTo(int trackRef) {
        if (mPlayer != null && (getPlayerType() == 1004 || getPlayerType() == 1008)) {
            // Ready means prepared, in a playback state, and either playerKind not -1 with the
            // video size known or playerKind -1 with tracks ready. For example, playerKind 5 with
            // mVideoSizeKnown false stores the target and returns false.
            if (!mPrepared || !isInPlaybackState() || (playerKind == -1 || !mVideoSizeKnown) && (playerKind != -1 || !mTrackReady)) {
                mSeekWhenPrepared = trackRef;
                if (mPreparedListener != null) {
                    mPreparedListener.pendingSeek = trackRef;
                }

                return false;
            }

            // For types 1004 and 1008 the value is applied with selectTrack, not as a time seek.
            mPlayer.selectTrack(trackRef);
            return true;
        } else {
            // Other types route to seekTo, and false is returned whatever seekTo returns.
            this.seekTo(trackRef);
            return false;
        }
    }

    @Override
    public boolean hasSubtitle(String subtitle) {
        return mPlayer != null && isInPlaybackState() && mPrepared ? mPlayer.isTrackSelected(subtitle) : false;
    }

    public boolean isExoSoftInstalled() {
        if (mPlayerCore != null) {
            MediaPlayerCore core = (MediaPlayerCore) mPlayerCore;
            MediaLog.info("QT_MediaPlayerCore", "isExoSoftInstall");
            PlayerListener callback = core.playerCallback;
            // False without a core or callback; otherwise the callback's isDecoding answer.
            return callback != null && callback.isDecoding();
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        // Uses the backend's own prepared state, not mPrepared, so it can differ after prepare()
        // or closePlayer.
        return mPlayer != null && mPlayer.isPrepared();
    }

    public View getVideoView() {
        return mMainSurface != null ? mMainSurface.getSurfaceView() : null;
    }

    @Override
    public void setSpeed(float speed) {
        // Acts only for ExoMediaPlayer and SystemMediaPlayer backends; other backends ignore the
        // call.
        if (mPlayer != null && (mPlayer instanceof ExoMediaPlayer || mPlayer instanceof SystemMediaPlayer)) {
            mPlayer.setVolume(speed);
        }

    }

    public void resetPlayer() {
        if (mPlayer != null) {
            try {
                mPlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onConfigurationChanged(Configuration newConfig) {
        DefaultPlayerControl playerControl;
        VideoController videoController;
        // True only when the core's controller manager and controller view exist and the view asks
        // to be measured again on an orientation change.
        return (playerControl = ((MediaPlayerCore) mPlayerCore).controllerManager) != null && (videoController = playerControl.controllerView) != null && videoController.shouldMeasureWhenOrientationChange();
    }

    @Override
    public int getVideoWidth() {
        try {
            return mPlayer != null && mPrepared && isInPlaybackState() ? mPlayer.getVideoWidth() : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public int getSurfaceId() {
        // 0 until the player is prepared and in a playback state.
        return mPlayer != null && mPrepared && isInPlaybackState() ? mPlayer.getPlaybackState() : 0;
    }

    @Override
    public void pause() {
        MediaLog.info("QT_NativeMediaPlayer", "pause");
        if (mPlayer != null && mPrepared && isInPlaybackState() && isPlaying()) {
            try {
                mPlayer.pause();
                // Logged only when the backend's pause returned without throwing.
                MediaLog.info("QT_NativeMediaPlayer", "pause real");
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Listener bases whose getMPlayerCore reads mPlayerCore at call time, so they see null after
     * closePlayer.
     */
    public abstract class NativeInfoListener implements PlayerApi.OnInfoListener { public StateProvider getMPlayerCore() { return mPlayerCore; } }
    public class NativeCompletionListener implements PlayerApi.OnCompletionListener { public StateProvider getMPlayerCore() { return mPlayerCore; } }
    public class NativeSeekListener implements PlayerApi.OnSeekListener { public StateProvider getMPlayerCore() { return mPlayerCore; } }
    public class NativeAudioSessionListener implements PlayerApi.OnStrategyListener { public StateProvider getMPlayerCore() { return mPlayerCore; } }

    /**
     * Carries the seek target to replay once the backend finishes preparing.
     */
    public final class PreparedListener implements PlayerApi.OnPreparedListener {
        /**
         * Updated by seekTo and accurateSeekTo while preparation is pending; passed to
         * core.onPrepared and then zeroed.
         */
        public int pendingSeek;

        public PreparedListener(int seekToPosition) {
            this.pendingSeek = seekToPosition;
        }

        public void onPrepared(PlayerApi mp) {
            // Set before the core is notified so gated calls made from the core's handler already
            // see a prepared player.
            mPrepared = true;
            if (mPlayerCore != null) {
                ((MediaPlayerCore) mPlayerCore).onPrepared(this.pendingSeek);
            }

            this.pendingSeek = 0;
            mVideoWidth = mp.getVideoWidth();
            mVideoHeight = mp.getVideoRotation();
            MediaLog.debug("QT_NativeMediaPlayer", "onPrepared mVideoWidth=" + mVideoWidth + " mVideoHeight=" + mVideoHeight);

            // When both dimensions are nonzero and a main surface exists, both surfaces get fixed
            // buffer sizes. Playback starts here only if the main surface already matches and the
            // core state is 3; otherwise start is not called here.
            if (mVideoWidth != 0 && mVideoHeight != 0 && mMainSurface != null) {
                mMainSurface.setFixedSize(mVideoWidth, mVideoHeight);
                if (mSubSurface != null) {
                    mSubSurface.setFixedSize(mVideoWidth, mVideoHeight);
                }

                if (mMainSurface.getSurfaceWidth() == mVideoWidth && mMainSurface.getSurfaceHeight() == mVideoHeight && mPlayerCore != null && mPlayerCore.getCurrState() == 3) {
                    start();
                }
            } else if (mPlayerCore != null && mPlayerCore.getCurrState() == 3) {
                start();
            }

            // For example, seekTo(30000) before preparation gives core.onPrepared(30000) and then
            // accurateSeekTo(30000). mSeekWhenPrepared is cleared only when that call returns
            // true.
            if (mSeekWhenPrepared != 0) {
                MediaLog.debug("QT_NativeMediaPlayer", "onPrepared mSeekWhenPrepared = " + mSeekWhenPrepared);
                if (accurateSeekTo(mSeekWhenPrepared)) {
                    mSeekWhenPrepared = 0;
                }
            }

        }
    }
}
