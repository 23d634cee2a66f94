package com.galrifen.bpl.local.exo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.ffmpeg.FFmpegExtractorInvoke;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.video.VideoListener;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.common.FormatMetadata;
import com.galrifen.bpl.common.IndexMetadata;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.EncryptIndex;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Player backend built on t0. The same object listens to its own player for state, video, audio,
 * text, analytics and the ffmpeg c callbacks. Most of these events are passed on to the host
 * through the info listener's outer h and that player's MediaPlayerCore callback f. Player events
 * arrive on the looper of params.handler.
 */
public class ExoMediaPlayer implements com.galrifen.bpl.local.PlayerApi, Player.EventListener, VideoListener, com.google.android.exoplayer2.text.TextOutput,
        com.google.android.exoplayer2.analytics.AnalyticsListener, com.google.android.exoplayer2.audio.AudioListener,
        com.galrifen.bpl.common.PlaybackHost, com.galrifen.bpl.common.listener.LogListener,
        com.galrifen.bpl.common.ffmpeg.FFmpegMarker {
    /**
     * Log tag for this class's own messages; the constructor also hands it to the EventLogger, so
     * library event logs share it.
     */
    private static final String TAG = "QT_ExoMediaPlayer";

    /**
     * The listener fields below are filled only by their setters and are read at event time, so a
     * listener set later takes effect from the next event. errorListener, videoSizeListener and
     * completionListener are used without a null check and must be set before errors, size changes
     * or the end of playback arrive. infoListener is cast to NativeMediaPlayer.NativeInfoListener
     * wherever it is used.
     */
    public com.galrifen.bpl.local.PlayerApi.OnPreparedListener preparedListener;
    public com.galrifen.bpl.local.PlayerApi.OnCompletionListener completionListener;
    public com.galrifen.bpl.local.PlayerApi.PlayerListener bufferingListener;
    public com.galrifen.bpl.local.PlayerApi.OnErrorListener errorListener;
    public com.galrifen.bpl.local.PlayerApi.OnInfoListener infoListener;
    public com.galrifen.bpl.local.PlayerApi.OnVideoSizeListener videoSizeListener;
    public com.galrifen.bpl.local.PlayerApi.OnSeekListener surfaceListener;
    /**
     * Set by setDataSources and passed to the player by setAutoPlay; getThumbnailAt and isSeekable
     * answer only when it is a LegacyMediaSource, so HLS and merged sources give null or 0 there.
     */
    public com.google.android.exoplayer2.source.MediaSource mediaSource; //media source
    public TextureView textureView;
    /**
     * Set by setOnStrategyListener; only onAudioSessionIdChanged uses it, casting it to
     * NativeMediaPlayer.NativeAudioSessionListener to reach the core.
     */
    public com.galrifen.bpl.local.PlayerApi.OnStrategyListener audioSessionListener;
    /**
     * The ExoMediaSource built by the latest createMediaSource call; for a merged source it is the
     * last URI's part. resumeExtractors uses it only as a non-null check, while onTracksChanged
     * works on its extractors alone.
     */
    public ExoMediaSource currentSource;
    /**
     * Volume captured by setMute(true). setMute(false) restores it, or 1.0 when it is not above 0,
     * which includes its initial value of 0.
     */
    public float savedVolume;
    /**
     * Copied into each ExoMediaSource as trackListener when that source is built, so sources
     * created before this is set keep the earlier value.
     */
    public com.galrifen.bpl.local.PlayerApi.OnBufferingListener dataSourceListener;
    /**
     * Holds every ExoMediaSource built once setDataSources has created the list. Nothing in this
     * class removes entries, so repeated setDataSources calls add to it, and seekInternal stamps
     * the seek target on all of them.
     */
    public List<ExoMediaSource> sourceList;
    /**
     * When true, s0 also commits the pending seek, so content that starts from audio can complete
     * a seek without a rendered video frame.
     */
    public boolean seekOnAudioFirstFrame;
    /**
     * Guards the one-time default selectTrack("00") in onRenderedFirstFrame; isTrackSelected sets
     * it too, so an explicit choice made first is not overridden by the default.
     */
    public boolean audioTrackSelected;
    /**
     * Set once onPrepared has been reported for the source being prepared. ExoPlayer 2.14.2 has no
     * prepared callback of its own, so the first READY state after prepare reports it.
     */
    public boolean preparedReported;
    /**
     * Surface of the last holder passed to setSurfaceHolder, or null when that holder was null;
     * setSourceAt uses it as the PixelCopy source. setVideoTextureView does not change it.
     */
    public Surface surface;
    /**
     * Track ids already tried by S0. It is created on first use and nothing here clears it, so
     * within one player each candidate is tried once.
     */
    public ArrayList<String> triedAudioTracks;
    /**
     * Options shared with the host. The constructor reads context, uris, encryptIndex, handler,
     * looping and playerType, and onTracksChanged and applyEncryptIndex write playerType and
     * encryptIndex back into it.
     */
    public final com.galrifen.bpl.local.PlayerOptions.PlayerOptionsImpl params;
    /**
     * Created for every player in the constructor. flushHeader releases and clears it, after which
     * the FFmpeg query methods answer null or 0; release() releases it but keeps the reference.
     */
    public FFmpegDeMuxer ffmpegDemuxer;   //kernel demux holder
    /**
     * Exists only when params.looping is set; every use checks for null, and without it
     * onBufferedProgress reports straight to bufferingListener.
     */
    public com.galrifen.bpl.buffer.BufferedProgressHandler bufferedProgressHandler;
    /**
     * m1 adds transferred bytes to it, v1 posts its schedule on the first network transfer, and
     * release undoes that schedule.
     */
    public final NetSpeedMonitor netSpeedMonitor;
    /**
     * Built once in the constructor on params.handler's looper and released in release(); the
     * field is final, so this object is not rebuilt for a second use after release.
     */
    public final SimpleExoPlayer exoPlayer;
    /**
     * Shares the track selector built in the constructor; track listing, selection, the seek gate
     * in onTracksChanged and the audio fallback in S0 all go through it.
     */
    public final ExoTrackController trackManager;   //轨道管理类
    /**
     * Seek bookkeeping: state 0 means idle and 1 a seek pending, timestamp holds the pending
     * target and seekPosition the position to fall back to, with -1 meaning no fallback after an
     * error reset.
     */
    public final com.galrifen.bpl.local.PlaybackPosition seekState;

    /**
     * Builds everything in a fixed order: the demuxer and the cache lookup, the optional FFmpeg
     * pre-open, then the player, its listeners, the track controller and the seek state.
     * applyEncryptIndex runs last because it needs the finished player.
     */
    public ExoMediaPlayer(com.galrifen.bpl.local.PlayerOptions coreParams) {
        // Only the concrete options class carries the public fields read throughout this class, so
        // any other PlayerOptions is rejected before anything is built.
        if (!(coreParams instanceof com.galrifen.bpl.local.PlayerOptions.PlayerOptionsImpl)) {
            throw new IllegalArgumentException("This params must instanceof PlayerCoreParamsImpl!");
        }
        params = (com.galrifen.bpl.local.PlayerOptions.PlayerOptionsImpl) coreParams;
        // Every player gets a demuxer whether or not the pre-open below starts, and its uris are
        // set before any lookup so the task and the queries see the same list.
        FFmpegDeMuxer demuxer = new FFmpegDeMuxer(params.context, this);
        ffmpegDemuxer = demuxer;
        Uri[] uris = params.uris;
        EncryptIndex encryptIndex = params.encryptIndex;
        demuxer.uris = uris;
        boolean cacheHit = false;
        // uris must hold at least one entry, since uris[0] is read without a length check. A live
        // weak-cache entry for this URI is moved into the strong cache and removed from the weak
        // one; such a hit skips the FFmpeg pre-open below.
        if (!TextUtils.isEmpty(uris[0].toString())) {
            String key = uris[0].toString();
            Reference<Object> reference = com.galrifen.bpl.common.cache.ObjectCache.referenceCache.get(key);
            // The reference is fetched a second time and its referent read again, because the
            // object can be collected between the two reads; only a non-null second read counts as
            // a hit.
            if ((reference != null ? reference.get() : null) != null) {
                MediaLog.info("QT_DeMuxer", "searchCache hit cache");
                Reference<Object> cachedReference = com.galrifen.bpl.common.cache.ObjectCache.referenceCache.get(key);
                Object cached;
                if (cachedReference != null) {
                    cached = cachedReference.get();
                } else {
                    cached = null;
                }
                if (cached != null) {
                    // move the weakly cached entry into the strong cache
                    com.galrifen.bpl.common.cache.ObjectCache.objects.put(key, cached);
                    com.galrifen.bpl.common.cache.ObjectCache.referenceCache.remove(key);
                    cacheHit = true;
                }
            }
        }
        // The pre-open is tried only without a cache hit, for exactly one URI, and when there is
        // no encryptIndex or its audio add length is 0 or less. For example, one local .mp4 path
        // with no encryptIndex goes on, while two URIs or an audio add length of 1 skip it.
        if (!cacheHit && (encryptIndex == null || encryptIndex.getAudioAddLen() <= 0) && uris.length <= 1) {
            Uri uri = uris[0];
            // Asset URIs count as local file URIs but are not plain files on disk, so the pre-open
            // skips them.
            if (Util.isLocalFileUri(uri) && !uri.getPath().startsWith("/android_asset/")) {
                String path = uris[0].toString();
                // MP4 is decided by isMp4Url alone, while MKV and WebM also need isInitialized()
                // on the demuxer's listener. The suffix test is case-sensitive except for the
                // exact upper-case MKV, so a path ending in .Mkv or .WEBM does not match.
                if (demuxer.isMp4Url(path)
                        || ((path.endsWith("mkv") || path.endsWith("MKV") || path.endsWith("webm"))
                        && ((ExoMediaPlayer) demuxer.listener).isInitialized())) {
                    com.galrifen.bpl.common.ffmpeg.FFmpegMarker callback = demuxer.listener;
                    // The task is queued only when the listener reports isClosed() and
                    // FFmpegChecker.isAvailable() holds. setStatus(1) runs before the task is
                    // queued; the query methods further down answer only at status 2 or 5.
                    if (callback != null && ((ExoMediaPlayer) callback).isClosed() && com.galrifen.bpl.common.ffmpeg.FFmpegChecker.isAvailable()) {
                        demuxer.setStatus(1);
                        ExtractorInitTask demuxTask = new ExtractorInitTask(demuxer, uris, encryptIndex);
                        // touches the task holder so that its worker thread is initialized
                        HandlerThread taskThread = com.galrifen.bpl.common.task.NormalTaskRunner.normalThread;
                        com.galrifen.bpl.common.task.TaskExecutors.executor.execute(demuxTask);
                    }
                }
            }
        }
        // The buffered-progress handler is created only for looping options; every later use of it
        // tolerates its absence.
        if (params.looping) {
            bufferedProgressHandler = new com.galrifen.bpl.buffer.BufferedProgressHandler(this, params.handler);
        }
        netSpeedMonitor = new NetSpeedMonitor(params.handler);
        com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory selectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory();
        DefaultTrackSelector selector = new DefaultTrackSelector(params.context, selectionFactory);
        selector.setParameters(new DefaultTrackSelector.ParametersBuilder(params.context).build());
        // playerType 1004 gives extension renderer mode 1 (extensions on, platform decoders
        // preferred); every other value gives 2 (extension decoders preferred).
        int rendererMode = params.playerType == 1004 ? 1 : 2;
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(params.context);
        renderersFactory.setExtensionRendererMode(rendererMode);
        Context context = params.context;
        com.google.android.exoplayer2.DefaultLoadControl loadControl = new com.google.android.exoplayer2.DefaultLoadControl();
        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter bandwidthMeter = com.google.android.exoplayer2.upstream.DefaultBandwidthMeter.getSingletonInstance(params.context);
        // The player is built on the looper of params.handler, the same handler that F, H and L post
        // their results to.
        Looper looper = params.handler.getLooper();
        com.google.android.exoplayer2.util.Clock clock = com.google.android.exoplayer2.util.Clock.DEFAULT;
        com.google.android.exoplayer2.analytics.AnalyticsCollector analyticsCollector = new com.google.android.exoplayer2.analytics.AnalyticsCollector(clock);
        Assertions.checkState(true);
        this.exoPlayer = new SimpleExoPlayer.Builder(context, renderersFactory).setTrackSelector(selector).setLoadControl(loadControl)
                .setBandwidthMeter(bandwidthMeter).setAnalyticsCollector(analyticsCollector).setClock(clock).setLooper(looper).build();
        // The subtitle renderer's thread reads the position, as the app's own player allowed.
        this.exoPlayer.setThrowsWhenUsingWrongThread(false);
        // This object is added as player, video, analytics, audio and text listener; EventLogger
        // follows it among the analytics listeners, so the library's log lines come after this
        // class's handling of the same event.
        this.exoPlayer.addListener(this);
        this.exoPlayer.addVideoListener(this);
        this.exoPlayer.addAnalyticsListener(this);
        com.google.android.exoplayer2.util.EventLogger eventLogger = new com.google.android.exoplayer2.util.EventLogger(selector, TAG);
        this.exoPlayer.addAnalyticsListener(eventLogger);
        this.exoPlayer.addAudioListener(this);
        // Cues already present are delivered once before the text output is added, so none fall
        // between building and registration; on a freshly built player the list is empty and
        // onCues is not called.
        if (!this.exoPlayer.getCurrentCues().isEmpty()) {
            onCues(this.exoPlayer.getCurrentCues());
        }
        this.exoPlayer.addTextOutput(this);
        // The controller gets the same selector the player and EventLogger use, so its selections
        // are the ones the player applies and logs.
        trackManager = new ExoTrackController(this.exoPlayer, selector);
        seekState = new com.galrifen.bpl.local.PlaybackPosition();
        // Passing null keeps params.encryptIndex. Only the audio renderers' encrypt flag is set, according to
        // whether params.encryptIndex exists.
        applyEncryptIndex(params.encryptIndex != null, null);
    }

    /**
     * Walks the chain params.listener, then s, then f; any missing link answers false. M, s, t and z
     * follow the same pattern.
     */
    @Override
    public boolean isActive() {
        // Each cast assumes params.listener is a NativeMediaPlayer; any other PlayerMarker throws
        // ClassCastException here and in every method that walks the same chain.
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null && callback.isActive()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Captures the current video frame on the task executor, not on the caller's thread, and hands
     * it to the host's onFrameReady. Three sources are tried: the TextureView bitmap, a PixelCopy
     * of the surface, then FrameCapture; path and position are used only by the last.
     */
    @Override
    public void setSourceAt(final String path, final long position) {
        com.galrifen.bpl.common.task.NormalTask captureTask = new com.galrifen.bpl.common.task.NormalTask() {
            @Override
            public void run() {
                ExoMediaPlayer player = ExoMediaPlayer.this;
                SimpleExoPlayer exo = player.exoPlayer;
                Bitmap copied = null;
                Format format;
                if (exo != null) {
                    format = exo.getVideoFormat();
                } else {
                    format = null;
                }
                int rotation;
                if (format != null) {
                    rotation = format.rotationDegrees;
                } else {
                    rotation = -1;
                }
                Bitmap frame;
                // getBitmap is tried for rotations 0 and 180 on any API, and for 90 and 270 only
                // from Lollipop on. Without a format the rotation is -1, which skips it, and so
                // would any other angle, such as 45.
                if ((rotation == 90 || rotation == 270) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || rotation == 0 || rotation == 180) {
                    TextureView view = player.textureView;
                    if (view != null) {
                        try {
                            frame = view.getBitmap();
                        } catch (OutOfMemoryError | Exception e) {
                            MediaLog.error(TAG, "textureView.getBitmap error=" + e.toString());
                            frame = null;
                        }
                    } else {
                        frame = null;
                    }
                } else {
                    frame = null;
                }
                Surface currentSurface = player.surface;
                // Whenever the surface is valid and a format exists, a successful PixelCopy result
                // replaces frame, even if getBitmap above returned a bitmap. A failed or timed-out
                // copy keeps the getBitmap result, and d.b is tried next only if that is null.
                if (currentSurface != null && currentSurface.isValid() && format != null) {
                    Surface target = player.surface;
                    int width = format.width;
                    int height = format.height;
                    // limit the capture to 1080 lines
                    if (height > 1080) {
                        // Width is scaled before height is clamped, because it divides by the
                        // unclamped height; integer division rounds down. For example 3840x2160
                        // becomes 1920x1080, and 1440x2560 becomes 607x1080.
                        width = width * 1080 / height;
                        height = 1080;
                    }
                    // createBitmap below is called as (height, width). For unrotated video the
                    // swap therefore yields a bitmap format.width wide, while at 90 and 270 degrees no
                    // swap happens and the bitmap is portrait. A 1920x1080 format gives a
                    // 1920x1080 bitmap at rotation 0 and a 1080x1920 bitmap at rotation 90.
                    if (rotation != 90 && rotation != 270) {
                        int swap = width;
                        width = height;
                        height = swap;
                    }
                    try {
                        // PixelCopy needs Android 7.0 (API 24), so older devices keep the
                        // getBitmap result or go on to the fallback.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);
                            if (bitmap != null && target != null) {
                                // The copy callback is delivered on the main looper while this
                                // worker thread waits up to 2000 ms. result starts at -1, so only
                                // a written 0, which is PixelCopy.SUCCESS, makes the bitmap count.
                                Handler handler = new Handler(Looper.getMainLooper());
                                ConditionVariable variable = new ConditionVariable();
                                int[] result = {-1};
                                PixelCopy.request(target, bitmap, new com.galrifen.bpl.utils.PixelCopyCallback(result, variable), handler);
                                variable.block(2000L);
                                if (result[0] == 0) {
                                    copied = bitmap;
                                }
                            }
                        }
                    } catch (Exception e) {}
                    if (copied != null) {
                        frame = copied;
                    }
                }
                // FrameCapture is asked only when both captures from the screen produced nothing;
                // it receives path, position, the context and params.encryptIndex.
                if (frame == null) {
                    com.galrifen.bpl.local.PlayerOptions.PlayerOptionsImpl playerParams = player.params;
                    frame = com.galrifen.bpl.utils.FrameCapture.captureFrame(path, position, playerParams.context, playerParams.encryptIndex);
                }
                // The frame goes out through infoListener's core rather than the params.listener
                // chain, and is sent as it is, null included, whenever that chain is complete.
                com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = ExoMediaPlayer.this.infoListener;
                if (listener != null) {
                    com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
                    if (core != null) {
                        com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                        if (callback != null) {
                            callback.onFrameReady(frame);
                        }
                    }
                }
            }
        };
        // touches the task holder so that its worker thread is initialized
        HandlerThread taskThread = com.galrifen.bpl.common.task.NormalTaskRunner.normalThread;
        com.galrifen.bpl.common.task.TaskExecutors.executor.execute(captureTask);
    }

    /**
     * Prefers the player's current video format; when there is none yet, the first video format in
     * the current track groups stands in, searched group by group and track by track. With no
     * match, null goes to fromExoFormat.
     */
    @Override
    public com.galrifen.bpl.data.TrackFormat getVideoInfo() {
        com.google.android.exoplayer2.ExoTrackInfo videoInfo = null;
        SimpleExoPlayer exo = this.exoPlayer;
        Format format = exo.getVideoFormat();
        if (format == null) {
            TrackGroupArray groups = exo.getCurrentTrackGroups();
            if (groups != null && groups.length > 0) {
                for (int i = 0; i < groups.length; i++) {
                    TrackGroup group = groups.get(i);
                    if (group != null && group.length > 0) {
                        for (int j = 0; j < group.length; j++) {
                            Format track = group.getFormat(j);
                            if (com.google.android.exoplayer2.util.MimeTypes.isVideo(track.sampleMimeType)) {
                                format = track;
                                break;
                            }
                        }
                    }
                    // The inner break only leaves the track loop; this check stops the group loop
                    // too, so the first match wins.
                    if (format != null) {
                        break;
                    }
                }
            }
        }
        return com.galrifen.bpl.data.TrackFormat.fromExoFormat(format, videoInfo);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        MediaLog.debug(TAG, "subtitleSurfaceCreated");
        // ExoPlayer 2.14.2 has no subtitle surface output, so nothing is attached or cleared.
    }


    @Override
    public void resetHost() {
        com.galrifen.bpl.common.PlaybackHostHelper.clearBuffer(this);
    }

    @Override
    public void setLooping(boolean enabled) {}

    /**
     * Builds mediaSource for one or more URIs; it is only prepared later by setAutoPlay, so
     * calling this again just replaces the source that will be prepared.
     */
    @Override
    public void setDataSources(Uri[] uris, Map<String, String> map) {
        // The list is created only when missing, so sources from earlier calls stay in it.
        if (sourceList == null) {
            sourceList = new ArrayList<>();
        }
        com.google.android.exoplayer2.source.MediaSource source;
        // One local URI with an audio add length above 0 is split into video and audio URIs by
        // suffix and merged, and that branch assigns mediaSource and returns itself. Any other
        // single URI gets one source, and several URIs are merged in array order.
        if (uris.length == 1) {
            if (com.google.android.exoplayer2.util.Util.isLocalFileUri(uris[0])) {
                EncryptIndex encryptIndex = params.encryptIndex;
                if (encryptIndex != null && encryptIndex.getAudioAddLen() > 0) {
                    // 视频 + 音频 多源合并
                    mediaSource = createMergedMediaSource(new Uri[]{Uri.parse(uris[0].toString() + ".ENCRYPT_VIDEO_SUFFIX"),
                            Uri.parse(uris[0].toString() + ".ENCRYPT_AUDIO_SUFFIX")}, map);
                    return;
                }
            }
            source = createMediaSource(uris[0], map);
        } else {
            // 多源合并
            source = createMergedMediaSource(uris, map);
        }
        mediaSource = source;
    }

    /**
     * ExoPlayer 2.14.2 reports the fork's video input format change and first audio output through
     * its analytics listener; they go on to D and s0.
     */
    @Override
    public void onVideoInputFormatChanged(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, Format format,
            com.google.android.exoplayer2.decoder.DecoderReuseEvaluation decoderReuseEvaluation) {
        D(format);
    }

    @Override
    public void onAudioPositionAdvancing(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, long playoutStartSystemTimeMs) {
        s0();
    }

    /**
     * Handles a video input format change. If the host's NativeMediaPlayer has no video size yet
     * (width or height 0) and the new format has both dimensions, the main and subtitle surfaces
     * get updateFixedSize. infoListener only gates the work; the sizes and surfaces come from
     * params.listener. format must be non-null, as its width is read without a check.
     */
    public void D(Format format) {
        MediaLog.debug(TAG, "onVideoInputFormatChanged");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            NativeMediaPlayer.NativeInfoListener infoCallback = (NativeMediaPlayer.NativeInfoListener) listener;
            MediaLog.info("QT_NativeMediaPlayer", "onVideoInputFormatChanged");
            NativeMediaPlayer nativePlayer = ((NativeMediaPlayer) params.listener);
            if ((nativePlayer.mVideoWidth == 0 || nativePlayer.mVideoHeight == 0) && format.width > 0 && format.height > 0) {
                com.galrifen.bpl.surface.VideoSurface videoSurface = nativePlayer.mMainSurface;
                if (videoSurface != null) {
                    videoSurface.updateFixedSize();
                }
            }
            // The size condition is read again before the subtitle surface, so it reflects any
            // change the main surface update made to the host's width or height.
            NativeMediaPlayer samePlayer = ((NativeMediaPlayer) params.listener);
            if ((samePlayer.mVideoWidth == 0 || samePlayer.mVideoHeight == 0) && format.width > 0 && format.height > 0) {
                com.galrifen.bpl.surface.VideoSurface subtitleSurface = samePlayer.mSubSurface;
                if (subtitleSurface != null) {
                    subtitleSurface.updateFixedSize();
                }
            }
        }
    }

    @Override
    public void setDisplaySize(SurfaceHolder holder, int width, int height) {
        MediaLog.debug(TAG, "subtitleSurfaceChanged w=" + width + " h=" + height);
    }


    @Override
    public boolean hasVideo() {
        return isLive();
    }

    @Override
    public boolean isLive() {
        SimpleExoPlayer exo = this.exoPlayer;
        return (exo != null ? exo.getVideoFormat() : null) != null;
    }

    /**
     * Forwards a surface size change to the host's NativeMediaPlayer.surfaceChanged;
     * params.listener must be a non-null NativeMediaPlayer here, as nothing checks it.
     */
    public void E0(int width, int height) {
        MediaLog.debug(TAG, "onSurfaceSizeChanged width=" + width + ", height=" + height);
        ((NativeMediaPlayer) params.listener).surfaceChanged();
    }

    @Override
    public void detachSurface(SurfaceHolder holder) {
        MediaLog.debug(TAG, "subtitleSurfaceDestroyed");
    }

    @Override
    public void setTracks(List<TrackMetadata> list) {
        // The list goes to TrackListTask on params.handler, so this returns before the work runs
        // on the player's looper.
        params.handler.post(new TrackListTask(this, list));
    }

    /**
     * Answers only while a demuxer and its extractor exist and the status is 2 or 5; otherwise
     * null. The reflective call runs inside the demuxer's monitor, so status and extractor cannot
     * change under it, and reflection failures propagate to the caller as Exception. readStatus,
     * getFormats, getTracks and readFrame follow the same gating.
     */
    @Override
    public String readHeader() throws Exception {
        FFmpegDeMuxer demuxer = ffmpegDemuxer;
        String name = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.extractor;
                if (invoke != null) {
                    int state = demuxer.status;
                    if (state == 5 || state == 2) {
                        name = (String) invoke.c_3.getDeclaredMethod("ffmpegGetDemuxName").invoke(invoke.d);
                    }
                }
            }
            return name;
        }
        return null;
    }

    @Override
    public void flushHeader() {
        // Releasing and dropping the reference makes every later FFmpeg query on this player
        // answer null or 0; a second call does nothing.
        FFmpegDeMuxer demuxer = ffmpegDemuxer;
        if (demuxer != null) {
            demuxer.release();
            ffmpegDemuxer = null;
        }
    }

    /**
     * Handles an audio output format change: marks the host's track as ready and, when a seek was
     * requested before preparation and the host's playerKind is -1, performs it with
     * accurateSeekTo. infoListener only gates the work, which acts on params.listener.
     */
    public void G() {
        MediaLog.debug(TAG, "onAudioOutputFormatChanged");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            NativeMediaPlayer.NativeInfoListener infoCallback = (NativeMediaPlayer.NativeInfoListener) listener;
            MediaLog.info("QT_NativeMediaPlayer", "onAudioOutputFormatChanged");
            NativeMediaPlayer nativePlayer = ((NativeMediaPlayer) params.listener);
            nativePlayer.mTrackReady = true;
            int seekWhenPrepared = nativePlayer.mSeekWhenPrepared;
            // mSeekWhenPrepared is cleared only when accurateSeekTo reports success, so a failed
            // attempt is tried again on the next such event, here or in O.
            if (seekWhenPrepared != 0 && nativePlayer.playerKind == -1 && nativePlayer.accurateSeekTo(seekWhenPrepared)) {
                ((NativeMediaPlayer) params.listener).mSeekWhenPrepared = 0;
            }
        }
    }

    /**
     * Like readHeader but with ffmpegGetMajorbrand.
     */
    @Override
    public String readStatus() throws Exception {
        FFmpegDeMuxer demuxer = ffmpegDemuxer;
        String brand = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.extractor;
                if (invoke != null) {
                    int state = demuxer.status;
                    if (state == 5 || state == 2) {
                        brand = (String) invoke.c_3.getDeclaredMethod("ffmpegGetMajorbrand").invoke(invoke.d);
                    }
                }
            }
            return brand;
        }
        return null;
    }

    /**
     * Builds one ExoMediaSource for uri, registers it as currentSource and in sourceList, then
     * wraps it in an HLS source for .m3u8 paths or a LegacyMediaSource for everything else.
     */
    public final com.google.android.exoplayer2.source.MediaSource createMediaSource(Uri uri, Map<String, String> map) {
        Context context = params.context;
        ExoMediaSource source = new ExoMediaSource(context);
        // currentSource is replaced on every call, so after createMergedMediaSource it refers to
        // the last URI's source.
        currentSource = source;
        // Listeners, this delegate and the encryptIndex are copied now; values set later do not
        // reach this source.
        source.trackListener = dataSourceListener;
        source.localListener = infoListener;
        source.delegate = this;
        source.encryptIndex = params.encryptIndex;
        List<ExoMediaSource> sources = sourceList;
        if (sources != null) {
            sources.add(source);
        }
        ExoMediaSource target = currentSource;
        Context sourceContext = params.context;
        String sourceTag = params.path;
        boolean checkScheme = params.muted;
        int contentType = 0;
        String scheme;
        boolean schemeMatched;
        // schemeMatched is true only when params.muted is set, the URI has a scheme and C0 accepts it.
        // The result is passed on to target.b for building the data source factory.
        if (uri != null && (scheme = uri.getScheme()) != null && checkScheme) {
            schemeMatched = com.google.android.material.internal.c.isFileScheme(scheme);
        } else {
            schemeMatched = false;
        }
        // These null checks come after the source has already been registered as currentSource and
        // in sourceList, so a null uri still leaves that registration in place when the exception
        // is thrown.
        if (sourceContext == null || uri == null) {
            throw new NullPointerException("Context or Uri is null...");
        }
        target.uri = uri;
        // 0 = dash, 1 = smooth streaming, 2 = hls, 3 = other
        String path = uri.getPath();
        // Classification uses the lower-cased path: .mpd leaves 0, .m3u8 gives 2, .ism or .isml
        // with an optional /manifest part gives 1, and any other path or a null path gives 3. Only
        // 2 changes the outcome; 0, 1 and 3 all take the progressive branch. For example
        // /live/index.M3U8 becomes HLS, while /a/video.ism/manifest is played progressively.
        if (path != null) {
            // Locale.US keeps the lower-casing independent of the device language.
            String lowerPath = path.toLowerCase(java.util.Locale.US);
            if (!lowerPath.endsWith(".mpd")) {
                if (lowerPath.endsWith(".m3u8")) {
                    contentType = 2;
                } else if (lowerPath.matches(".*\\.ism(l)?(/manifest(\\(.+\\))?)?")) {
                    contentType = 1;
                } else {
                    contentType = 3;
                }
            }
        } else {
            contentType = 3;
        }
        com.google.android.exoplayer2.source.BaseMediaSource result;
        if (contentType != 2) {
            // The holder gets constant-bitrate seeking and, further down, its owning source, both
            // written under the holder's monitor and both before LegacyMediaSource receives it.
            ExtractorHolder extractorsFactory = new ExtractorHolder();
            target.extractorHolder = extractorsFactory;
            synchronized (extractorsFactory) {
                extractorsFactory.constantBitrateSeeking = true;
            }
            com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = target.createDataSourceFactory(sourceContext.getApplicationContext(), schemeMatched, map);
            HttpLoadErrorPolicy errorPolicy = new HttpLoadErrorPolicy();
            ExtractorHolder sourceExtractors = target.extractorHolder;
            synchronized (sourceExtractors) {
                sourceExtractors.mediaSource = target;
            }
            Assertions.checkState(true);
            LegacyMediaSource progressiveSource = new LegacyMediaSource(uri, dataSourceFactory, sourceExtractors, errorPolicy, null, 1048576, null, null);
            result = progressiveSource;
        } else {
            // HLS uses the library's factory over the same data source factory, so map reaches it
            // only through that factory, and no ExtractorHolder is attached on this path.
            com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory = target.createDataSourceFactory(sourceContext.getApplicationContext(), schemeMatched, map);
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            result = factory.createMediaSource(com.google.android.exoplayer2.MediaItem.fromUri(uri));
        }
        return result;
    }

    /**
     * The work is posted to params.handler, so it runs on the player's looper.
     */
    @Override
    public void setWindow(long moovSize, long available) {
        MediaLog.debug(TAG, "onMoovReaded moovSize=" + moovSize + "--available=" + available);
        params.handler.post(new MoovReadTask(this, moovSize, available));
    }

    @Override
    public void setOnErrorListener(com.galrifen.bpl.local.PlayerApi.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Builds one source per URI in array order and merges them into one source that plays the
     * parts side by side. Each part goes through createMediaSource, so each is added to sourceList
     * and currentSource ends as the last part.
     */
    public final com.google.android.exoplayer2.source.MediaSource createMergedMediaSource(Uri[] uris, Map<String, String> map) {
        com.google.android.exoplayer2.source.MediaSource[] sources = new com.google.android.exoplayer2.source.MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            sources[i] = createMediaSource(uris[i], map);
        }
        return new MergingMediaSource(sources);
    }

    @Override
    public int getAudioSessionId() {
        SimpleExoPlayer exo = this.exoPlayer;
        if (exo != null) {
            return exo.getAudioSessionId();
        }
        return 0;
    }


    /**
     * Commits a finished seek. seekPosition first takes the current position; if a seek is pending
     * (state 1) it takes the seek target instead, and state returns to 0. For example, after
     * seekTo(30000) from 10000, seekPosition ends at 30000 with state 0, so a later error is
     * reported rather than sending playback back to 10000.
     */
    public final void updateSeekState() {
        this.seekState.seekPosition = getCurrentPosition();
        com.galrifen.bpl.local.PlaybackPosition state = this.seekState;
        if (state.state == 1) {
            state.state = 2;
            state.seekPosition = state.timestamp;
            state.state = 0;
        }
    }

    /**
     * The flag sets the player's repeat mode: 1 repeats the current item and 0 turns repeating
     * off; the name does not match, and no screen setting is touched.
     */
    @Override
    public void setScreenOn(boolean looping) {
        MediaLog.debug(TAG, "isLooping=" + looping);
        SimpleExoPlayer exo = this.exoPlayer;
        if (exo != null) {
            exo.setRepeatMode(looping ? 1 : 0);
        }
    }

    @Override
    public long getTotalDuration() {
        return com.galrifen.bpl.common.PlaybackHostHelper.getTotalBytes(this);
    }

    /**
     * Relies on sourceList being non-null whenever currentSource is set. Calls f() on every
     * mp4 extractor of every registered source.
     */
    public void resumeExtractors() {
        if (currentSource == null) {
            return;
        }
        for (int i = 0; i < sourceList.size(); i++) {
            if (sourceList.get(i) != null) {
                com.google.android.exoplayer2.extractor.Extractor[] extractors = sourceList.get(i).getExtractors();
                if (extractors != null) {
                    for (com.google.android.exoplayer2.extractor.Extractor extractor : extractors) {
                        if (extractor instanceof com.google.android.exoplayer2.extractor.mp4.Mp4Extractor) {
                            ((com.google.android.exoplayer2.extractor.mp4.Mp4Extractor) extractor).f();
                        }
                    }
                }
            }
        }
    }

    /**
     * Passes value to the host callback's onSourceSet through the params.listener chain; with a
     * link missing, nothing happens.
     */
    @Override
    public void setSource(String value) {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onSourceSet(value);
                }
            }
        }
    }


    /**
     * Shared by seekTo (exact) and selectTrack (closest sync); both set the seek parameters before
     * calling, so those parameters apply to this seek.
     */
    public final void seekInternal(int msec) {
        // Negative targets clamp to 0: -500 seeks to 0, and 0 is what the host and the sources are
        // told.
        int target = Math.max(msec, 0);
        com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            progressHandler.onSeek();
        }
        com.galrifen.bpl.local.PlaybackPosition state = this.seekState;
        // The fallback is refreshed only while no seek is pending and one is kept (seekPosition 0
        // or more). During a chain of seeks it therefore keeps the position from before the first
        // one, so an error returns there; after an error reset to -1 it stays unset until
        // updateSeekState runs.
        if (state.seekPosition >= 0L && state.state == 0) {
            state.seekPosition = getCurrentPosition();
        }
        // The position is read before seekTo, so the host's onSeekTo receives the target and the
        // position playback is leaving.
        int currentPosition = getCurrentPosition();
        SimpleExoPlayer player = this.exoPlayer;
        long position = target;
        player.seekTo(position);
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onSeekTo(target, currentPosition);
                }
            }
        }
        // internal.I stays cleared for the length of the seek; updateSeekState sets it back when a
        // frame has been rendered.
        // Marks the seek as pending, so an error arriving now makes onPlayerError fall back to b
        // instead of reporting it.
        com.galrifen.bpl.local.PlaybackPosition seeking = this.seekState;
        seeking.timestamp = position;
        seeking.state = 1;
        List<ExoMediaSource> sources = sourceList;
        // Each registered source gets the target, so every part of a merged source sees it; with
        // no list or an empty list only currentSource gets it.
        if (sources != null && sources.size() > 0) {
            for (int i = 0; i < sourceList.size(); i++) {
                if (sourceList.get(i) != null) {
                    sourceList.get(i).seekTarget = target;
                }
            }
        } else {
            ExoMediaSource source = currentSource;
            if (source != null) {
                source.seekTarget = target;
            }
        }
    }

    /**
     * Always answers false; the work is posted to params.handler.
     */
    @Override
    public boolean seekToSource(String brand, long available) {
        MediaLog.info(TAG, "onSniffer brand=" + brand + "--available=" + available);
        params.handler.post(new SnifferTask(this, brand, available));
        return false;
    }

    /**
     * Like readHeader but calling loadFormat; the raw List from reflection is returned without
     * checking its elements.
     */
    @Override
    public List<FormatMetadata> getFormats() throws Exception {
        FFmpegDeMuxer demuxer = ffmpegDemuxer;
        List formats = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.extractor;
                if (invoke != null) {
                    int state = demuxer.status;
                    if (state == 5 || state == 2) {
                        formats = (List) invoke.c_3.getDeclaredMethod("loadFormat").invoke(invoke.d);
                    }
                }
            }
        }
        return formats;
    }

    /**
     * Only renderers with track type 1 (audio) receive the flag. A non-null encryptIndex replaces
     * params.encryptIndex; null keeps the old value, so this method cannot clear it. Without player
     * internals, no renderer is flagged, but params.encryptIndex is still updated.
     */
    public void applyEncryptIndex(boolean isEncrypt, EncryptIndex encryptIndex) {
        if (encryptIndex != null) {
            this.params.encryptIndex = encryptIndex;
        }
    }

    /**
     * Same chain as isActive, asking the callback's isStarted.
     */
    @Override
    public boolean isReady() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null && callback.isStarted()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards a loading change to the host's onLoadingChanged; neither eventTime nor the flag is
     * passed on.
     */
    public void M0(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, boolean value) {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onLoadingChanged();
                }
            }
        }
    }

    /**
     * Releases the TextureView's current SurfaceTexture directly, leaving the player's video
     * output and everything else untouched; a released texture cannot be drawn to again. Nothing
     * happens without a TextureView or a texture.
     */
    @Override
    public void stopPlayback() {
        MediaLog.info(TAG, "releaseTexture");
        SimpleExoPlayer exo = this.exoPlayer;
        if (exo != null) {
            com.google.android.exoplayer2.util.Log.i("SimpleExoPlayer", "releaseTexture");
            SurfaceTexture texture = textureView != null ? textureView.getSurfaceTexture() : null;
            if (texture != null) {
                texture.release();
            }
        }
    }


    /**
     * Video counterpart of G: marks the video size as known and performs a pending
     * mSeekWhenPrepared seek with accurateSeekTo, whatever playerKind is, clearing it only on
     * success.
     */
    public void O() {
        MediaLog.debug(TAG, "onVideoOutputFormatChanged");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            NativeMediaPlayer.NativeInfoListener infoCallback = (NativeMediaPlayer.NativeInfoListener) listener;
            MediaLog.info("QT_NativeMediaPlayer",
                    "onVideoOutputFormatChanged mSeekWhenPrepared2=" + ((NativeMediaPlayer) params.listener).mSeekWhenPrepared);
            NativeMediaPlayer nativePlayer = ((NativeMediaPlayer) params.listener);
            nativePlayer.mVideoSizeKnown = true;
            int seekWhenPrepared = nativePlayer.mSeekWhenPrepared;
            if (seekWhenPrepared != 0 && nativePlayer.accurateSeekTo(seekWhenPrepared)) {
                ((NativeMediaPlayer) params.listener).mSeekWhenPrepared = 0;
            }
        }
    }


    /**
     * Audio counterpart of B: uses i(1), exo.getAudioFormat(), and o.f for the track scan.
     */
    @Override
    public com.galrifen.bpl.data.TrackFormat getAudioInfo() {
        com.google.android.exoplayer2.ExoTrackInfo audioInfo = null;
        SimpleExoPlayer exo = this.exoPlayer;
        Format format = exo.getAudioFormat();
        if (format == null) {
            TrackGroupArray groups = exo.getCurrentTrackGroups();
            if (groups != null && groups.length > 0) {
                for (int i = 0; i < groups.length; i++) {
                    TrackGroup group = groups.get(i);
                    if (group != null && group.length > 0) {
                        for (int j = 0; j < group.length; j++) {
                            Format track = group.getFormat(j);
                            if (com.google.android.exoplayer2.util.MimeTypes.isAudio(track.sampleMimeType)) {
                                format = track;
                                break;
                            }
                        }
                    }
                    if (format != null) {
                        break;
                    }
                }
            }
        }
        return com.galrifen.bpl.data.TrackFormat.fromExoFormat(format, audioInfo);
    }

    /**
     * Prepares the stored mediaSource, so setDataSources must have run first. keepPosition false
     * resets to the default position and true keeps the current one, while player state is always
     * reset. preparedReported is cleared first so the next READY reports onPrepared again.
     */
    @Override
    public void setAutoPlay(boolean keepPosition) {
        MediaLog.debug(TAG, "prepareAsync");
        SimpleExoPlayer exo = this.exoPlayer;
        com.google.android.exoplayer2.source.MediaSource source = mediaSource;
        // The int only holds !keepPosition for the prepare call.
        int resetPosition = !keepPosition ? 1 : 0;
        preparedReported = false;
        exo.prepare(source, resetPosition != 0, true);
    }

    @Override
    public void setErrorSource(String value) {
        com.galrifen.bpl.common.PlaybackHostHelper.setCacheDir(this, value);
    }

    @Override
    public void setOnPreparedListenerCallback(com.galrifen.bpl.local.PlayerApi.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public boolean isPrepared() {
        return true;
    }


    @Override
    public void info(String tag, String message) {
        MediaLog.info(tag, message);
    }

    /**
     * Picks another audio track when the current one is to be replaced. The current index is
     * recorded as tried, then the first subGroups entry marked selected whose title has not been
     * tried is recorded and checked with isTrackAvailable. Fewer than two entries, or none left,
     * answers false. With titles "0", "1", "2" all marked selected and "0" current, it picks "1",
     * then "2" on the next call, then false.
     */
    public boolean S0() {
        int currentTrack = trackManager.getSelectedIndex();
        com.google.android.exoplayer2.util.Log.i(TAG, "try to change audiotrack = " + currentTrack);
        com.galrifen.bpl.data.MediaGroup trackGroup = trackManager.getCurrentInfo();
        if (trackGroup != null) {
            List<com.galrifen.bpl.data.MediaItem> tracks = trackGroup.subGroups;
            if (tracks != null && tracks.size() >= 2) {
                if (triedAudioTracks == null) {
                    triedAudioTracks = new ArrayList<>(trackGroup.subGroups.size());
                }
                triedAudioTracks.add(String.valueOf(currentTrack));
                String nextTrack = null;
                for (int i = 0; i < trackGroup.subGroups.size(); i++) {
                    com.galrifen.bpl.data.MediaItem track = trackGroup.subGroups.get(i);
                    // Tried entries are compared by title, while the current track is recorded as
                    // its index in text form, so the two only line up when titles are those index
                    // strings.
                    if (track != null && track.selected && !triedAudioTracks.contains(track.title)) {
                        nextTrack = track.title;
                        break;
                    }
                }
                // A null or empty choice means no candidate is left; the current index stays
                // recorded as tried.
                if (com.didiglobal.booster.instrument.c.isNullOrEmpty(nextTrack)) {
                    return false;
                }
                triedAudioTracks.add(nextTrack);
                com.google.android.exoplayer2.util.Log.i(TAG, "try to change audiotrack succ = " + nextTrack);
                return trackManager.isTrackAvailable(nextTrack);
            }
        }
        return false;
    }

    @Override
    public void setOnSubtitleListener(com.galrifen.bpl.local.PlayerApi.OnSubtitleListener listener) {}



    /**
     * Returns the demuxer's status read under its monitor, not a count of channels, or 0 once
     * there is no demuxer.
     */
    @Override
    public int getChannelCount() {
        FFmpegDeMuxer demuxer = ffmpegDemuxer;
        if (demuxer != null) {
            int state;
            synchronized (demuxer) {
                state = demuxer.status;
            }
            return state;
        }
        return 0;
    }

    /**
     * The listener is kept for onBufferedProgress's path without a progress handler and is also
     * passed to the handler when one exists.
     */
    @Override
    public void setPlayerListener(com.galrifen.bpl.local.PlayerApi.PlayerListener listener) {
        bufferingListener = listener;
        com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            progressHandler.setListener(listener);
        }
    }



    /** The player keeps no index mode of its own: 0, the mode in which extractors may load their index. */
    @Override
    public int getIndexMode() {
        return 0;
    }

    /**
     * This and several getters and setters below only delegate to PlaybackHostHelper with this
     * object; the helper chosen decides the result, not the interface method's name.
     */
    @Override
    public int getRotation() {
        return com.galrifen.bpl.common.PlaybackHostHelper.getAudioTrackCount(this);
    }

    /**
     * The listener is stored on netSpeedMonitor rather than on this player, and nothing else
     * happens when the monitor is missing.
     */
    @Override
    public void setOnTimedTextListener(com.galrifen.bpl.local.PlayerApi.OnTimedTextListener listener) {
        NetSpeedMonitor monitor = netSpeedMonitor;
        if (monitor != null) {
            monitor.e = listener;
        }
    }






    /**
     * Reports the hardware-enable event to the host as onAttach through the infoListener chain.
     */
    public void a() {
        MediaLog.debug(TAG, "hardwareEable");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onAttach();
                }
            }
        }
    }



    /**
     * Passes the first-frame cost and its type unchanged to the host's onTimeUpdate.
     */
    public void b(int type, long cost) {
        MediaLog.debug(TAG, "firstFrameCost");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onTimeUpdate(type, cost);
                }
            }
        }
    }


    /**
     * Only detaches the video surface from the player; preparation itself happens in setAutoPlay.
     */
    @Override
    public void prepareAsync() {
        MediaLog.debug(TAG, "releaseDisplay");
        SimpleExoPlayer exo = this.exoPlayer;
        exo.clearVideoSurface();
    }

    @Override
    public com.galrifen.bpl.data.MediaGroup getTrackInfo() {
        return trackManager.getMediaInfo();
    }

    @Override
    public void warning(String tag, String message) {}

    /**
     * 1 when the host's NativeMediaPlayer has playerKind -1, otherwise 0, including when there is
     * no host.
     */
    @Override
    public int getAudioRate() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        return host != null && ((NativeMediaPlayer) host).playerKind == -1 ? 1 : 0;
    }

    /**
     * Only a LegacyMediaSource answers, through its d(position); HLS or merged sources and a
     * missing source give null.
     */
    @Override
    public String getThumbnailAt(long position) {
        com.google.android.exoplayer2.source.MediaSource source = mediaSource;
        if (source != null) {
            return source instanceof LegacyMediaSource ? ((LegacyMediaSource) source).d(position) : null;
        }
        return null;
    }



    /**
     * Returns the displayed height: format.height normally, format.width for 90 or 270 degree
     * rotation, except before Lollipop without a TextureView, where the coded height is kept. A
     * 1920x1080 stream rotated 90 answers 1920; with no video format the result is 0.
     */
    @Override
    public int getVideoRotation() {
        Format format = exoPlayer.getVideoFormat();
        if (format != null) {
            int rotation = format.rotationDegrees;
            if (rotation != 90 && rotation != 270 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && textureView == null) {
                MediaLog.info(TAG, "getVideoHeight height=" + format.height);
                return format.height;
            }
            return format.width;
        }
        return 0;
    }


    @Override
    public void setOnStrategyListener(com.galrifen.bpl.local.PlayerApi.OnStrategyListener audioSessionListener) {
        this.audioSessionListener = audioSessionListener;
    }

    @Override
    public void enableMirror(boolean enable) {
    }

    /**
     * Reports the advanced codec init status to the host as onPreviewMode.
     */
    public void f(boolean status) {
        MediaLog.debug(TAG, "codecAdvanceInitStatus = " + status);
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onPreviewMode(status);
                }
            }
        }
    }

    @Override
    public void exception(String tag, Throwable throwable) {
        MediaLog.logException(tag, throwable);
    }


    /**
     * Reports a codec that gave no output to the host as onAudioTrackChanged, passing trackType on
     * whatever its value.
     */
    public void g(int trackType) {
        MediaLog.debug(TAG, "codecNoOutput");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onAudioTrackChanged(trackType);
                }
            }
        }
    }


    @Override
    public int getSampleCount() {
        return com.galrifen.bpl.common.PlaybackHostHelper.getVideoTrackCount(this);
    }

    @Override
    public List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> getAttachments() {
        return null;
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.getBufferedPercentage();
    }

    @Override
    public Context getContext() {
        return com.galrifen.bpl.common.PlaybackHostHelper.getAppContext(this);
    }

    /**
     * Negative positions read as 0, and the long is narrowed to int, which holds positions up to
     * about 24.8 days in milliseconds.
     */
    @Override
    public int getCurrentPosition() {
        long currentPosition = exoPlayer.getCurrentPosition();
        return currentPosition < 0L ? 0 : (int) currentPosition;
    }

    @Override
    public int getDuration() {
        // An unknown duration reads as -1; otherwise the long is narrowed to its low 32 bits.
        long duration = exoPlayer.getDuration();
        return duration == com.google.android.exoplayer2.C.TIME_UNSET ? -1 : (int) duration;
    }

    /**
     * Reports onSurfaceReady only for surface type 0 below Android 6.0 (API 23); elsewhere nothing
     * is sent. infoListener gates the call, but the core comes from params.listener.
     */
    public void h() {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            NativeMediaPlayer.NativeInfoListener infoCallback = (NativeMediaPlayer.NativeInfoListener) listener;
            if (((NativeMediaPlayer) params.listener).getSurfaceType() == 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer) params.listener).mPlayerCore;
                if (core != null) {
                    com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                    if (callback != null) {
                        callback.onSurfaceReady();
                    }
                }
            }
        }
    }

    /**
     * Sends onReset to the host callback through the infoListener chain.
     */
    @Override
    public void finishHost() {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onReset();
                }
            }
        }
    }

    @Override
    public void setOnInfoListener(com.galrifen.bpl.local.PlayerApi.OnInfoListener listener) {
        infoListener = listener;
    }

    /**
     * Passes the codec type and message to the host's hardCodecUnSupport.
     */
    public void hardCodecUnSupport(int type, String message) {
        MediaLog.debug(TAG, "hardCodecUnSupport");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.hardCodecUnSupport(type, message);
                }
            }
        }
    }

    @Override
    public boolean hasTrack(String trackId) {
        return trackManager.isTrackAvailable(trackId);
    }

    @Override
    public long getBitrateLong() {
        return com.galrifen.bpl.common.PlaybackHostHelper.getBufferedPosition(this);
    }


    /**
     * States 2 (buffering) and 3 (ready) count as playing when playWhenReady is set; idle (1) and
     * ended (4) never do, so buffering with play requested reports true.
     */
    @Override
    public boolean isPlaying() {
        int playbackState = exoPlayer.getPlaybackState();
        if (playbackState > 1 && playbackState < 4) {
            return exoPlayer.getPlayWhenReady();
        }
        return false;
    }

    /**
     * Only a LegacyMediaSource answers; HLS or merged sources and a missing source report 0.
     */
    @Override
    public int isSeekable() {
        com.google.android.exoplayer2.source.MediaSource source = mediaSource;
        if (source != null) {
            return source instanceof LegacyMediaSource ? ((LegacyMediaSource) source).isSeekable() : 0;
        }
        return 0;
    }

    /**
     * Returns the displayed width: format.width normally, format.height for 90 or 270 degree
     * rotation, with the same pre-Lollipop exception as getVideoRotation. A 1920x1080 stream
     * rotated 90 answers 1080.
     */
    @Override
    public int getVideoWidth() {
        Format format = exoPlayer.getVideoFormat();
        if (format != null) {
            int rotation = format.rotationDegrees;
            if (rotation != 90 && rotation != 270 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && textureView == null) {
                MediaLog.info(TAG, "getVideoWidth width=" + format.width);
                return format.width;
            }
            return format.height;
        }
        return 0;
    }



    @Override
    public boolean isHardwareDecoding() {
        return true;
    }

    @Override
    public void setOnSeekCompleteListener(com.galrifen.bpl.local.PlayerApi.OnSeekListener listener) {
        surfaceListener = listener;
    }


    /**
     * Passes the decoder name to the host's onDecoderName.
     */
    public void l(String decoder) {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onDecoderName(decoder);
                }
            }
        }
    }

    /**
     * Replaces the player's audio attributes with ones derived from a legacy stream type; false
     * for handleAudioFocus leaves audio focus unmanaged by the player.
     */
    @Override
    public void setAudioStream(int streamType) {
        SimpleExoPlayer exo = this.exoPlayer;
        int playerCommand = 1;
        // map the legacy stream type to audio attributes usage and content type
        int usage = streamType != 0 ? streamType != 1 ? streamType != 2 ? streamType != 4 ? streamType != 5 ? streamType != 8 ? 1 : 3 : 5 : 4 : 6 : 13 : 2;
        int contentType = streamType != 0 ? streamType != 1 && streamType != 2 && streamType != 4 && streamType != 5 && streamType != 8 ? 2 : 4 : 1;
        // Capture policy 1 allows capture by any app; flags stay 0.
        com.google.android.exoplayer2.audio.AudioAttributes attributes = new com.google.android.exoplayer2.audio.AudioAttributes.Builder().setContentType(contentType).setFlags(0).setUsage(usage).setAllowedCapturePolicy(1).build();
        exo.setAudioAttributes(attributes, false);
    }

    /**
     * Same gating and locking as readHeader, choosing the call by type: type 1 calls d(1, index,
     * flag), type 2 ignores index and calls d(2, 0, true) or e() depending on flag, type 3 calls
     * d(3, index, false) whatever flag is, and any other type returns null.
     */
    @Override
    public Object readFrame(int index, int type, boolean flag) throws Exception {
        FFmpegDeMuxer demuxer = ffmpegDemuxer;
        IndexMetadata metadata = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.extractor;
                if (invoke != null) {
                    int state = demuxer.status;
                    if (state == 5 || state == 2) {
                        if (type != 1) {
                            if (type != 2) {
                                if (type == 3) {
                                    metadata = invoke.d(3, index, false);
                                }
                            } else {
                                metadata = flag ? invoke.d(2, 0, true) : invoke.e();
                            }
                        } else {
                            metadata = flag ? invoke.d(1, index, true) : invoke.d(1, index, false);
                        }
                    }
                }
            }
        }
        return metadata;
    }

    /**
     * Sets playback speed, not volume, keeping pitch at 1.0; 0 or negative values are ignored, so
     * 1.5 plays 50% faster and -1 leaves the speed unchanged.
     */
    @Override
    public void setVolume(float speed) {
        MediaLog.debug(TAG, "setPlaySpeed=" + speed);
        SimpleExoPlayer exo = this.exoPlayer;
        if (exo != null && speed > 0.0F) {
            PlaybackParameters parameters = new PlaybackParameters(speed, 1.0F);
            exo.setPlaybackParameters(parameters);
        }
    }


    /**
     * Handles a count of transferred bytes: adds it to the speed monitor, feeds the progress
     * handler, then tells the host onModeChanged with the network flag and the count.
     */
    public void m1(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.upstream.DataSource dataSource,
            com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork, int bytesTransferred) {
        NetSpeedMonitor monitor = netSpeedMonitor;
        if (monitor != null) {
            monitor.c += (long) bytesTransferred;
        }
        com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            // lastProgressTime and startTime serve here as a running byte total and a byte target,
            // whatever their names. While the total stays within the target, progress is total
            // over target scaled to 0 to 80: a target of 1000000 with 500000 loaded gives 40. Past
            // the target it reports 80 once and sets the target to 0, so later bytes still add to
            // the total but no longer move progress.
            long loaded = progressHandler.lastProgressTime + bytesTransferred;
            progressHandler.lastProgressTime = loaded;
            long target = progressHandler.startTime;
            // A target of 0 or less turns this part off.
            if (target > 0L) {
                // the loaded bytes fill the first 80% of the progress
                if (loaded <= target) {
                    progressHandler.updateProgress(loaded * 0.8F * 100.0F / target);
                } else {
                    progressHandler.updateProgress(80.0F);
                    progressHandler.startTime = 0L;
                }
            }
        }
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onModeChanged(isNetwork, bytesTransferred);
                }
            }
        }
    }

    /**
     * Passes the unsupported MIME type to the host's mimeTypeUnSupport.
     */
    public void mimeTypeUnSupport(String mimeType) {
        MediaLog.debug(TAG, "mimeTypeUnSupport");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.mimeTypeUnSupport(mimeType);
                }
            }
        }
    }

    /**
     * Passes the exception to the host's onException.
     */
    public void n(Exception exception) {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onException(exception);
                }
            }
        }
    }


    @Override
    public boolean hasAudio() {
        return com.galrifen.bpl.common.PlaybackHostHelper.isOffline(this);
    }

    /**
     * Routes value to the host's onMessage through params.listener, not through the infoListener
     * chain most forwards use.
     */
    @Override
    public void setCodecError(String value) {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onMessage(value);
                }
            }
        }
    }



    /**
     * The only event routed through audioSessionListener, cast to
     * NativeMediaPlayer.NativeAudioSessionListener to reach its core.
     */
    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        com.galrifen.bpl.local.PlayerApi.OnStrategyListener listener = this.audioSessionListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeAudioSessionListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onAudioSessionId(audioSessionId);
                }
            }
        }
    }

    public void onBufferedProgress(float progress) {
        com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
        // When the handler is buffering, not paused and already at 80 or more, kernel progress
        // below 100 is compressed into 80 to 100: 50 becomes about 90 and 0 becomes 80. Any other
        // value, 100 included, passes through unchanged; without a handler, bufferingListener gets
        // it truncated to int.
        if (progressHandler != null) {
            // kernel progress fills the remaining range after 80%
            if (!progressHandler.paused && progressHandler.buffering && progressHandler.progress >= 80.0F && progress < 100.0F) {
                progress = progress * 0.19999999F + 80.0F;
                MediaLog.error("QT_KernelBufferedProgressHandler", "bufferedProgress progress=" + progress);
            }
            progressHandler.updateProgress(progress);
        } else {
            com.galrifen.bpl.local.PlayerApi.PlayerListener listener = bufferingListener;
            if (listener != null) {
                listener.onInfo(this, (int) progress);
            }
        }
    }

    /**
     * Null lists are ignored; an empty list reaches the host as an empty cue list. infoListener
     * is cast without a null check and must be set before any cues arrive.
     */
    @Override
    public void onCues(List<com.google.android.exoplayer2.text.Cue> list) {
        if (list != null) {
            // Each cue's text, alignment, bitmap, line, position, size and window fields are
            // copied into StyledCue, positionally, so the order here must match StyledCue's
            // constructor.
            ArrayList<com.galrifen.bpl.subtitle.StyledCue> cues = new ArrayList<>();
            for (com.google.android.exoplayer2.text.Cue cue : list) {
                cues.add(new com.galrifen.bpl.subtitle.StyledCue(cue.text, cue.textAlignment, cue.bitmap, cue.line, cue.lineType, cue.lineAnchor, cue.position, cue.positionAnchor, cue.textSizeType, cue.textSize,
                        cue.size, cue.bitmapHeight, cue.windowColorSet, cue.windowColor));
            }
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) infoListener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onSubtitleCues(cues);
                }
            }
        }
    }

    /**
     * Passes the reason to the host's onDisableAudio.
     */
    public void onDisableAudio(String reason) {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onDisableAudio(reason);
                }
            }
        }
    }


    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        MediaLog.debug(TAG, "onPlaybackParametersChanged pitch=" + playbackParameters.pitch);
    }


    @Override
    public void onPlayerError(ExoPlaybackException error) {
        com.galrifen.bpl.PlayerMarker host = this.params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            // Errors are dropped entirely while the core's state is 6; a missing core counts as -1
            // and processing goes on.
            if ((core != null ? core.getCurrState() : -1) == 6) {
                return;
            }
        }
        // The progress handler is stopped even when the error turns into a seek fallback below.
        com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            progressHandler.stop();
        }
        MediaLog.info(TAG, "onPlayerError mSeekHandler SeekState=" + this.seekState.state
                + "--LastPosition=" + this.seekState.seekPosition);
        com.galrifen.bpl.local.PlaybackPosition state = this.seekState;
        // an error while seeking falls back to the last position
        if (state.state == 1) {
            long lastPosition = state.seekPosition;
            // A fallback needs seekPosition of 0 or more; the player seeks there, the pending seek
            // is cleared and the fallback set to -1, so a second error in a row is reported
            // normally. For example, an error during a seek to 60000 started at 20000 quietly
            // returns playback to 20000.
            if (lastPosition >= 0L) {
                exoPlayer.seekTo(lastPosition);
                com.galrifen.bpl.local.PlaybackPosition resetState = this.seekState;
                resetState.state = 0;
                resetState.seekPosition = -1;
                return;
            }
        }
        // extra starts as the renderer index and becomes the HTTP status, such as 404, when the
        // source error is an invalid response code.
        int type = error.type;
        int extra = error.rendererIndex;
        String message;
        // type decides where the text comes from: 0 the source exception, 1 the renderer
        // exception, 2 the unexpected exception, 4 and 5 the cause; any other type leaves an empty
        // message, which ends as 99999.
        if (type != 0) {
            Throwable cause;
            if (type != 1) {
                if (type == 2) {
                    message = "unexpected exception!";
                    try {
                        // If reading the unexpected exception throws, the placeholder text stays
                        // and matches no prefix, giving 99999.
                        Assertions.checkState(type == 2);
                        message = MediaLog.stackTraceToString(error.getUnexpectedException());
                    } catch (Exception ignored) {}
                } else if (type != 4) {
                    if (type != 5) {
                        message = "";
                    } else {
                        error.getCause().printStackTrace();
                        cause = error.getCause();
                        message = MediaLog.stackTraceToString(cause);
                    }
                } else {
                    error.getCause().printStackTrace();
                    cause = error.getCause();
                    message = MediaLog.stackTraceToString(cause);
                }
            } else {
                Assertions.checkState(type == 1);
                error.getRendererException().printStackTrace();
                Assertions.checkState(error.type == 1);
                cause = error.getRendererException();
                message = MediaLog.stackTraceToString(cause);
            }
        } else {
            error.getSourceException().printStackTrace();
            message = MediaLog.stackTraceToString(error.getSourceException());
            if (error.getSourceException() instanceof HttpDataSource.InvalidResponseCodeException) {
                extra = ((HttpDataSource.InvalidResponseCodeException) error.getSourceException()).responseCode;
            }
        }
        int errorCode;
        // The code comes from the first prefix that matches the text built by MediaLog.stackTraceToString, so order
        // matters wherever prefixes overlap: a new prefix must sit above any shorter prefix it
        // begins with. The MediaCodec entries list three spellings each, because the text between
        // the exception name and the frame may be a newline and tab, nothing, or a space. For
        // example, text starting with "java.io.EOFException" gives 10200, and a
        // FileNotFoundException gets 11400 because its text does not start with
        // "java.io.IOException".
        if (message.startsWith("com.google.android.exoplayer2.ParserException")) {
            errorCode = 10100;
        } else if (message.startsWith("java.io.EOFException")) {
            errorCode = 10200;
        } else if (message.startsWith("java.io.IOException")) {
            errorCode = 10300;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.Loader$UnexpectedLoaderException")) {
            errorCode = 10400;
        } else if (message.startsWith("com.galrifen.bpl.local.exo.FileDataSourceX$FileDataSourceException")
                || message.startsWith("com.galrifen.library.player.local.exo.FileDataSourceX$FileDataSourceException")) {
            errorCode = 10500;
        } else if (message.startsWith("com.google.android.exoplayer2.source.UnrecognizedInputFormatException")) {
            errorCode = 10600;
        } else if (message.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecRenderer$DecoderInitializationException")) {
            errorCode = 10800;
        } else if (message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.native_setSurface")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_setSurface")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.native_setSurface")) {
            errorCode = 10810;
        } else if (message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.native_flush")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_flush")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.native_flush")
                || message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.flush")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.flush")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.flush")) {
            errorCode = 10820;
        } else if (message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.native_dequeueOutputBuffer")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_dequeueOutputBuffer")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.native_dequeueOutputBuffer")
                || message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.dequeueOutputBuffer")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.dequeueOutputBuffer")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.dequeueOutputBuffer")) {
            errorCode = 10830;
        } else if (message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.native_dequeueInputBuffer")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.native_dequeueInputBuffer")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.native_dequeueInputBuffer")
                || message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.dequeueInputBuffer")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.dequeueInputBuffer")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.dequeueInputBuffer")) {
            errorCode = 10840;
        } else if (message.startsWith("android.media.MediaCodec$CodecException")) {
            errorCode = 10850;
        } else if (message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.releaseOutputBuffer")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.releaseOutputBuffer")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.releaseOutputBuffer")) {
            errorCode = 10860;
        } else if (message.startsWith("java.lang.IllegalStateException\n\tat android.media.MediaCodec.getBuffer")
                || message.startsWith("java.lang.IllegalStateExceptionat android.media.MediaCodec.getBuffer")
                || message.startsWith("java.lang.IllegalStateException at android.media.MediaCodec.getBuffer")) {
            errorCode = 10870;
        } else if (message.startsWith("com.google.android.exoplayer2.audio.AudioSink$InitializationException")) {
            errorCode = 10910;
        } else if (message.startsWith("com.google.android.exoplayer2.audio.AudioSink$WriteException")) {
            errorCode = 10920;
        } else if (message.startsWith("com.google.android.exoplayer2.audio.AudioSink$ConfigurationException")) {
            errorCode = 10930;
        } else if (message.startsWith("com.google.android.exoplayer2.ext.ffmpeg.FfmpegDecoderException")) {
            errorCode = 20100;
        } else if (message.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecUtil$DecoderQueryException")) {
            errorCode = 11200;
        } else if (message.startsWith("UnsupportedAudioFormat")) {
            errorCode = 11300;
        } else if (message.startsWith("java.io.FileNotFoundException")) {
            errorCode = 11400;
        } else if (message.startsWith("java.lang.NullPointerException")) {
            errorCode = 11500;
        } else if (message.startsWith("java.lang.IndexOutOfBoundsException")) {
            errorCode = 11600;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.Loader$OutOfMemeryException")) {
            errorCode = 11700;
        } else if (message.startsWith("com.google.android.exoplayer2.ext.vp9.VpxDecoderException")) {
            errorCode = 30100;
        } else if (message.startsWith("java.lang.IllegalStateException: no render enabled")) {
            errorCode = 30200;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: Unable to connect to")) {
            // The HttpDataSource entries match the message text after the class name, so only
            // these connection, timeout and protocol messages get 40100 to 40300; other
            // HttpDataSourceException texts fall through to 99999.
            errorCode = 40100;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: java.net.SocketTimeoutException")) {
            errorCode = 40200;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$HttpDataSourceException: java.net.ProtocolException")) {
            errorCode = 40300;
        } else if (message.startsWith("com.google.android.exoplayer2.upstream.HttpDataSource$InvalidResponseCodeException: Response code")) {
            errorCode = 40400;
        } else if (message.startsWith("com.google.android.exoplayer2.mediacodec.MediaCodecRenderer$HarddecodingModelException")) {
            errorCode = 50100;
        } else {
            // Anything unmatched, an empty message included, gets 99999.
            errorCode = 99999;
        }
        MediaLog.error(TAG, "onPlayerError type=" + error.type + ", rendererIndex=" + error.rendererIndex + ", extra=" + extra
                + ", errCode=" + errorCode + ", msg=" + message);
        // errorListener is called without a null check, with the raw type, extra, message and
        // derived code.
        errorListener.onError(this, type, extra, message, errorCode);
    }

    /**
     * Maps playback states: 2 (buffering) sends info 701 with the buffered percentage, 3 (ready)
     * reports onPrepared once per prepare and then sends 702, 4 (ended) calls the core's
     * onCompletion, and 1 (idle) is ignored. The progress handler is told when buffering starts
     * and ends.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        MediaLog.debug(TAG,
                "onPlayerStateChanged playWhenReady=" + playWhenReady + ", playbackState=" + playbackState);
        int bufferPercentage;
        String message;
        if (playbackState != 2) {
            if (playbackState != 3) {
                if (playbackState != 4) {
                    return;
                }
                // completionListener must be set by the time playback ends, as getMPlayerCore is
                // called on it without a null check.
                com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeCompletionListener) completionListener).getMPlayerCore();
                if (core != null) {
                    ((MediaPlayerCore) core).onCompletion();
                }
                return;
            }
            // onPrepared runs before the 702 info, so the host sees preparation before the first
            // buffering end; the flag keeps later ready states from repeating it.
            if (!preparedReported) {
                preparedReported = true;
                onPrepared();
            }
            bufferPercentage = exoPlayer.getBufferedPercentage();
            com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
            if (progressHandler != null) {
                progressHandler.bufferingEnd();
            }
            com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
            if (listener != null) {
                listener.onInfo(this, 702, bufferPercentage);
            }
            message = "onPlayerStateChanged BUFFERING_END bufferPercentage=";
        } else {
            bufferPercentage = exoPlayer.getBufferedPercentage();
            com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
            if (progressHandler != null) {
                progressHandler.bufferingStart();
            }
            com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
            if (listener != null) {
                listener.onInfo(this, 701, bufferPercentage);
            }
            message = "onPlayerStateChanged BUFFERING_START bufferPercentage=";
        }
        MediaLog.debug(TAG, message + bufferPercentage);
    }


    /**
     * Called on the first ready state after each prepare; with no preparedListener only the log
     * line remains.
     */
    public void onPrepared() {
        MediaLog.info(TAG, "onPrepared");
        com.galrifen.bpl.local.PlayerApi.OnPreparedListener listener = this.preparedListener;
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    /**
     * On a rendered first frame: extractors may be resumed, the default audio track "00" is
     * selected once, and the pending seek is committed through updateSeekState.
     */
    @Override
    public void onRenderedFirstFrame() {
        MediaLog.info(TAG, "onRenderedFirstFrame");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        // resumeExtractors runs only when the host returns false for info 3 and a video format
        // exists; a host that answers true leaves the extractors alone.
        if (listener != null && !listener.onInfo(this, 3, 0)) {
            SimpleExoPlayer exo = this.exoPlayer;
            if (exo != null && exo.getVideoFormat() != null) {
                resumeExtractors();
            }
        }
        if (!audioTrackSelected) {
            trackManager.selectTrack("00");
            audioTrackSelected = true;
        }
        updateSeekState();
        com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            MediaLog.debug("QT_KernelBufferedProgressHandler", "renderedFirstFrame mLastProgress=" + progressHandler.progress);
        }
    }





    /**
     * The host is told only when trackManager.isSeekable() holds. params.playerType takes the value of z0(), and
     * changed reports whether it moved. The config A of h is also synced from its player l.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        MediaLog.debug(TAG, "onTracksChanged");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        // trackManager.isSeekable() gates the host report here, whatever its name suggests.
        if (listener != null && trackManager.isSeekable()) {
            boolean isAuto = trackManager.isPaused();
            com.galrifen.bpl.data.MediaGroup tracks = trackManager.getMediaInfo();
            int renderType = getSelectedTrack();
            boolean changed;
            if (params.playerType != renderType) {
                params.playerType = renderType;
                changed = true;
            } else {
                changed = false;
            }
            NativeMediaPlayer.NativeInfoListener infoCallback = (NativeMediaPlayer.NativeInfoListener) infoListener;
            MediaLog.info("QT_NativeMediaPlayer", "onTracksChanged");
            NativeMediaPlayer nativePlayer = ((NativeMediaPlayer) params.listener);
            // The host factory's playerType is synced from the host's current player, which can be
            // a different PlayerApi from this one.
            com.galrifen.bpl.local.PlayerStrategy config = nativePlayer.playerFactory;
            if (config != null) {
                com.galrifen.bpl.local.PlayerApi player = nativePlayer.mPlayer;
                if (player != null) {
                    int playerRenderType = player.getSelectedTrack();
                    if (config.playerType != playerRenderType) {
                        config.playerType = playerRenderType;
                    }
                }
            }
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer) params.listener).mPlayerCore;
            if (core != null) {
                MediaPlayerCore mediaPlayerCore = (MediaPlayerCore) core;
                MediaLog.debug("QT_MediaPlayerCore", "onTracksChanged");
                com.galrifen.bpl.PlayerListener callback = mediaPlayerCore.playerCallback;
                if (callback != null) {
                    callback.onDataSelected(isAuto, tracks, changed);
                }
            }
        }
        // Runs regardless of the gate above: each Mp4Extractor of currentSource gets the selected
        // index and the track count. Only currentSource is updated, not every source in
        // sourceList.
        ExoMediaSource source = currentSource;
        if (source != null && trackSelections != null) {
            com.google.android.exoplayer2.extractor.Extractor[] extractors = source.getExtractors();
            if (extractors != null && extractors.length > 0) {
                for (com.google.android.exoplayer2.extractor.Extractor extractor : extractors) {
                    if (extractor instanceof com.google.android.exoplayer2.extractor.mp4.Mp4Extractor) {
                        ((com.google.android.exoplayer2.extractor.mp4.Mp4Extractor) extractor).h(trackManager.getSelectedIndex(), trackManager.getTrackCount());
                    }
                }
            }
        }
    }

    /**
     * videoSizeListener is called without a null check; unappliedRotationDegrees is forwarded,
     * pixelWidthHeightRatio is only logged.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        MediaLog.debug(TAG,
                "onVideoSizeChanged width=" + width + ", height=" + height
                + ", unAppliedRotationDegrees=" + unappliedRotationDegrees + ", pixelWidthHeightRatio=" + pixelWidthHeightRatio);
        videoSizeListener.onVideoSize(this, width, height, unappliedRotationDegrees);
    }

    /**
     * Returns the progress handler's progress truncated to int, so 89.99 gives 89, or 0 without a
     * handler; it is not the player's playback state.
     */
    @Override
    public int getPlaybackState() {
        com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            return (int) progressHandler.progress;
        }
        return 0;
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        MediaLog.debug(TAG, "setDisplay");
        SimpleExoPlayer exo = this.exoPlayer;
        exo.setVideoSurfaceHolder(holder);
        // surface follows each holder, so setSourceAt's PixelCopy uses the current one; a null
        // holder clears both the player's output and surface.
        surface = holder != null ? holder.getSurface() : null;
    }


    @Override
    public void pause() {
        MediaLog.debug(TAG, "pause");
        exoPlayer.setPlayWhenReady(false);
    }

    @Override
    public void setSize(int first, int second) {
        com.galrifen.bpl.common.PlaybackHostHelper.setBufferRange(this, first, second);
    }


    @Override
    public void setOnBufferingListener(com.galrifen.bpl.local.PlayerApi.OnBufferingListener listener) {
        dataSourceListener = listener;
    }

    @Override
    public long getSeekPosition() {
        return 0L;
    }

    @Override
    public void setOnVideoSizeListener(com.galrifen.bpl.local.PlayerApi.OnVideoSizeListener listener) {
        videoSizeListener = listener;
    }

    /**
     * Like readHeader but calling loadTrack, returning the raw List without checking its elements.
     */
    @Override
    public List<TrackMetadata> getTracks() throws Exception {
        FFmpegDeMuxer demuxer = ffmpegDemuxer;
        List tracks = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.extractor;
                if (invoke != null) {
                    int state = demuxer.status;
                    if (state == 5 || state == 2) {
                        tracks = (List) invoke.c_3.getDeclaredMethod("loadTrack").invoke(invoke.d);
                    }
                }
            }
        }
        return tracks;
    }

    /**
     * Shuts things down in order: demuxer, progress polling, speed monitor, then the player.
     * Unlike flushHeader, the demuxer reference is kept, so the FFmpeg query methods still reach
     * the released demuxer.
     */
    @Override
    public void release() {
        MediaLog.info(TAG, "release");
        FFmpegDeMuxer demuxer = ffmpegDemuxer;
        if (demuxer != null) {
            demuxer.release();
        }
        com.galrifen.bpl.buffer.BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            progressHandler.stopPolling();
        }
        NetSpeedMonitor monitor = netSpeedMonitor;
        if (monitor != null) {
            // Clearing d and removing the posted f undo what v1 set up, so nothing from the
            // monitor runs after release.
            monitor.d = false;
            monitor.a.removeCallbacks(monitor.f);
        }
        exoPlayer.release();
    }

    @Override
    public void reset() {
        SimpleExoPlayer exo = this.exoPlayer;
        // stop(true) clears the player's playlist and position, but mediaSource stays stored, so a
        // later setAutoPlay prepares it again; clearing preparedReported lets that prepare report
        // onPrepared anew.
        exo.stop(true);
        preparedReported = false;
    }

    /**
     * Same chain as isActive, asking isDecoding; the constructor needs it true before starting the
     * FFmpeg pre-open.
     */
    @Override
    public boolean isClosed() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null && callback.isDecoding()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Audio counterpart of onRenderedFirstFrame: when the host returns false for info 4 and there
     * is audio but no video format, extractors are resumed. The seek is committed only with
     * seekOnAudioFirstFrame set, since otherwise onRenderedFirstFrame commits it.
     */
    public void s0() {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null && !listener.onInfo(this, 4, 0)) {
            SimpleExoPlayer exo = this.exoPlayer;
            if (exo != null && exo.getAudioFormat() != null && exo.getVideoFormat() == null) {
                resumeExtractors();
            }
        }
        if (seekOnAudioFirstFrame) {
            MediaLog.info(TAG, "onAudioRenderFirstFrame...");
            updateSeekState();
        }
    }

    @Override
    public int getVideoRate() {
        return com.galrifen.bpl.common.PlaybackHostHelper.getErrorCode(this);
    }

    @Override
    public void seekTo(int msec) {
        MediaLog.debug(TAG, "seekTo mSeekHandler msec=" + msec + "--CurrentPosition=" + getCurrentPosition());
        // EXACT makes the seek land on the requested time; the parameters stay on the player for
        // later seeks until selectTrack sets CLOSEST_SYNC.
        exoPlayer.setSeekParameters(SeekParameters.EXACT);
        seekInternal(msec);
    }

    @Override
    public void setMute(boolean mute) {
        SimpleExoPlayer exo = this.exoPlayer;
        if (exo != null) {
            if (mute) {
                // Muting twice saves 0 the second time, so the following unmute restores 1.0
                // instead of the original volume.
                this.savedVolume = exo.getVolume();
                exo.setVolume(0.0F);
            } else {
                float volume = this.savedVolume;
                exo.setVolume(!(volume > 0.0F) ? 1.0F : volume);
            }
        }
    }

    @Override
    public void setOnPcmDataListener(com.galrifen.bpl.common.listener.OnStatusListener listener) {
        // ExoPlayer 2.14.2's renderers take no PCM data listener, so nothing is attached.
    }

    /**
     * The view is kept for setSourceAt's getBitmap capture, stopPlayback and the pre-Lollipop size
     * checks; surface is not updated here.
     */
    @Override
    public void setVideoTextureView(TextureView textureView) {
        MediaLog.debug(TAG, "setVideoTextureView textureView=" + textureView);
        this.textureView = textureView;
        SimpleExoPlayer exo = this.exoPlayer;
        exo.setVideoTextureView(textureView);
    }

    @Override
    public void start() {
        MediaLog.debug(TAG, "start");
        exoPlayer.setPlayWhenReady(true);
    }

    /**
     * Same chain as isActive, asking isEnabled; the constructor asks it, through the demuxer's
     * listener, before pre-opening MKV or WebM files.
     */
    @Override
    public boolean isInitialized() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null && callback.isEnabled()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwards surface creation to the host's NativeMediaPlayer.surfaceCreated; params.listener
     * must be a non-null NativeMediaPlayer here.
     */
    public void t0() {
        MediaLog.debug(TAG, "onSurfaceCreated");
        ((NativeMediaPlayer) params.listener).surfaceCreated();
    }

    /**
     * Attaches an auxiliary audio effect rather than changing a rate: type is passed as the effect
     * id and value as its send level.
     */
    @Override
    public void setPlaybackRate(int type, float value) {
        SimpleExoPlayer exo = this.exoPlayer;
        if (exo != null) {
            com.google.android.exoplayer2.audio.AuxEffectInfo audioParams = new com.google.android.exoplayer2.audio.AuxEffectInfo(type, value);
            exo.setAuxEffectInfo(audioParams);
        }
    }

    @Override
    public void error(String tag, String message) {
        MediaLog.error(tag, message);
    }



    /**
     * A fast seek: CLOSEST_SYNC lands on a nearby sync frame, so the final position can differ
     * from msec; the parameters stay until seekTo sets EXACT.
     */
    @Override
    public void selectTrack(int msec) {
        MediaLog.debug(TAG, "fastSeekTo msec=" + msec + "--CurrentPosition=" + getCurrentPosition());
        exoPlayer.setSeekParameters(SeekParameters.CLOSEST_SYNC);
        seekInternal(msec);
    }


    /**
     * Handles a transfer start: logs while buffering (state 2), starts the speed monitor on the
     * first network transfer, and tells the host onDecoderChanged with the network flag and the
     * URI scheme.
     */
    public void v1(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.upstream.DataSource dataSource,
            com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork) {
        if (exoPlayer.getPlaybackState() == 2) {
            MediaLog.debug(TAG, "onTransferStart isNetwork=" + isNetwork);
        }
        NetSpeedMonitor monitor = netSpeedMonitor;
        if (monitor != null && isNetwork) {
            // Setting d before posting keeps a second network transfer from posting again while
            // the first schedule is live; release clears it.
            if (!monitor.d) {
                // start sampling the transfer speed every second
                monitor.d = true;
                monitor.a.postDelayed(monitor.f, 1000L);
                monitor.b = System.currentTimeMillis();
            }
        }
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            String scheme;
            // The scheme comes from dataSpec when dataSource is non-null, and can be null for a
            // URI without one; a null dataSource gives an empty scheme.
            if (dataSource != null) {
                scheme = dataSpec.uri.getScheme();
            } else {
                scheme = "";
            }
            NativeMediaPlayer.NativeInfoListener infoCallback = (NativeMediaPlayer.NativeInfoListener) listener;
            MediaLog.info("QT_NativeMediaPlayer", "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer) params.listener).mPlayerCore;
            if (core != null) {
                MediaPlayerCore mediaPlayerCore = (MediaPlayerCore) core;
                MediaLog.debug("QT_MediaPlayerCore", "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
                com.galrifen.bpl.PlayerListener callback = mediaPlayerCore.playerCallback;
                if (callback != null) {
                    callback.onDecoderChanged(isNetwork, scheme);
                }
            }
        }
    }

    /**
     * Passes the four values and type to the host's onIndexReady in the same order.
     */
    public void w(long first, long second, long third, long fourth, int type) {
        MediaLog.debug(TAG, "onDecodeIniton");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onIndexReady(first, second, third, fourth, type);
                }
            }
        }
    }

    @Override
    public void setOnCompletionListener(com.galrifen.bpl.local.PlayerApi.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    /**
     * Sends onDispose to the host callback through the infoListener chain.
     */
    @Override
    public void clearState() {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onDispose();
                }
            }
        }
    }

    @Override
    public void debug(String tag, String message) {
        MediaLog.debug(tag, message);
    }


    /**
     * Handles a transfer end by reporting the network flag as onLoopChange; the speed monitor is
     * not touched.
     */
    public void x1(com.google.android.exoplayer2.analytics.AnalyticsListener.EventTime eventTime, com.google.android.exoplayer2.upstream.DataSource dataSource,
            com.google.android.exoplayer2.upstream.DataSpec dataSpec, boolean isNetwork) {
        MediaLog.debug(TAG, "onTransferEnd isNetwork=" + isNetwork);
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((NativeMediaPlayer.NativeInfoListener) listener).getMPlayerCore();
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null) {
                    callback.onLoopChange(isNetwork);
                }
            }
        }
    }

    /**
     * Selects trackId and returns the controller's answer. audioTrackSelected is set first, so
     * even a failed selection stops onRenderedFirstFrame from applying the default "00".
     */
    @Override
    public boolean isTrackSelected(String trackId) {
        audioTrackSelected = true;
        return trackManager.selectTrack(trackId);
    }


    @Override
    public boolean containsSource(String value) {
        return com.galrifen.bpl.common.PlaybackHostHelper.hasCache(this, value);
    }

    /**
     * Same chain as isActive, asking isSurfaceValid.
     */
    @Override
    public boolean isBuffering() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) core).playerCallback;
                if (callback != null && callback.isSurfaceValid()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Falls back to params.playerType when there is no video info; otherwise returns 1004 when c is 17 and
     * 1008 for any other value.
     */
    @Override
    public int getSelectedTrack() {
        com.google.android.exoplayer2.ExoTrackInfo videoInfo = null;
        return videoInfo == null ? params.playerType : 17 == videoInfo.c ? 1004 : 1008;
    }

}
