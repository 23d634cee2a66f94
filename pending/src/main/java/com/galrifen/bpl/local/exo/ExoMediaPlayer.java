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
import com.google.android.exoplayer2.audio.b0;
import com.google.android.exoplayer2.extractor.ffmpeg.FFmpegExtractorInvoke;
import com.google.android.exoplayer2.i0;
import com.google.android.exoplayer2.j0;
import com.google.android.exoplayer2.k0;
import com.google.android.exoplayer2.l0;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.o0;
import com.google.android.exoplayer2.s0;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.x;
import com.google.android.exoplayer2.t0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.v0;
import com.google.android.exoplayer2.video.a0;
import com.google.android.exoplayer2.y;
import com.google.android.exoplayer2.z;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.common.FormatMetadata;
import com.galrifen.bpl.common.IndexMetadata;
import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.local.h$a;
import com.galrifen.bpl.local.h$b;
import com.galrifen.bpl.local.h$f;
import com.galrifen.bpl.local.h$g;
import com.galrifen.bpl.local.h$h;
import com.galrifen.bpl.local.h$l;
import com.galrifen.library.encrypt.EncryptIndex;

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
public class ExoMediaPlayer implements com.galrifen.bpl.local.PlayerApi, l0.a, a0, com.google.android.exoplayer2.text.i,
        com.google.android.exoplayer2.analytics.c, com.google.android.exoplayer2.audio.o,
        com.google.android.exoplayer2.text.l, com.galrifen.bpl.common.b, com.galrifen.bpl.common.listener.a,
        com.galrifen.bpl.common.ffmpeg.c {
    private static final String TAG = "QT_ExoMediaPlayer";

    public com.galrifen.bpl.local.PlayerApi.OnPreparedListener preparedListener;
    public com.galrifen.bpl.local.PlayerApi.OnCompletionListener completionListener;
    public com.galrifen.bpl.local.PlayerApi.OnBufferingListener bufferingListener;
    public com.galrifen.bpl.local.PlayerApi.OnErrorListener errorListener;
    public com.galrifen.bpl.local.PlayerApi.OnInfoListener infoListener;
    public com.galrifen.bpl.local.PlayerApi.OnVideoSizeListener videoSizeListener;
    public com.galrifen.bpl.local.c.i surfaceListener;
    public com.google.android.exoplayer2.source.w mediaSource; //media source
    public TextureView textureView;
    public com.galrifen.bpl.local.c.a audioSessionListener;
    public s currentSource;
    /**
     * Volume at the last mute. A value of 0 or less makes unmute use 1.0.
     */
    public float savedVolume;
    public com.galrifen.bpl.local.c.d dataSourceListener;
    public List<s> sourceList;
    /**
     * Set by callers. When true, s0 also completes a pending seek on the first audio frame.
     */
    public boolean seekOnAudioFirstFrame;
    /**
     * Set once a track has been chosen, either by y() or by the "00" default at the first frame.
     */
    public boolean audioTrackSelected;
    /**
     * Last holder surface from p0, which A1 copies pixels from.
     */
    public Surface surface;
    public ArrayList<String> triedAudioTracks;
    public final com.galrifen.bpl.local.PlayerOptions.PlayerOptionsImpl params;
    public com.galrifen.bpl.local.exo.i ffmpegDemuxer;   //kernel demux holder
    public com.galrifen.bpl.buffer.a bufferedProgressHandler;
    public final com.galrifen.bpl.local.exo.d netSpeedMonitor;
    public final t0 exoPlayer;
    public final com.galrifen.bpl.local.f trackManager;   //轨道管理类
    /**
     * Seek bookkeeping shared by seekInternal, updateSeekState and onPlayerError. a is 1 while a
     * seek waits for its first frame and 0 otherwise. b is the position to fall back to, and -1
     * once a fallback has been spent. c is the target of the pending seek.
     */
    public final com.galrifen.bpl.local.k seekState;

    public ExoMediaPlayer(com.galrifen.bpl.local.PlayerOptions coreParams) {
        if (!(coreParams instanceof com.galrifen.bpl.local.PlayerOptions.PlayerOptionsImpl)) {
            throw new IllegalArgumentException("This params must instanceof PlayerCoreParamsImpl!");
        }
        params = (com.galrifen.bpl.local.PlayerOptions.PlayerOptionsImpl) coreParams;
        com.galrifen.bpl.local.exo.i demuxer = new com.galrifen.bpl.local.exo.i(params.context, this);
        ffmpegDemuxer = demuxer;
        Uri[] uris = params.uris;
        EncryptIndex encryptIndex = params.encryptIndex;
        demuxer.c_3 = uris;
        boolean cacheHit = false;
        // uris must hold at least one element, because an empty array throws here. The cache is
        // keyed by the string form of the first URI.
        if (!TextUtils.isEmpty(uris[0].toString())) {
            String key = uris[0].toString();
            Reference<Object> reference = com.galrifen.bpl.common.cache.a.b.get(key);
            if ((reference != null ? reference.get() : null) != null) {
                com.galrifen.bpl.utils.c.f("QT_DeMuxer", "searchCache hit cache");
                // The reference is read again because its referent can be cleared between two
                // get() calls; only a non-null second read counts as a hit.
                Reference<Object> cachedReference = com.galrifen.bpl.common.cache.a.b.get(key);
                Object cached;
                if (cachedReference != null) {
                    cached = cachedReference.get();
                } else {
                    cached = null;
                }
                if (cached != null) {
                    // move the weakly cached entry into the strong cache
                    com.galrifen.bpl.common.cache.a.a.put(key, cached);
                    com.galrifen.bpl.common.cache.a.b.remove(key);
                    // A cache hit suppresses the background demux task below.
                    cacheHit = true;
                }
            }
        }
        // The demux task starts only when there was no cache hit, no appended encrypted audio
        // (getAudioAddLen() <= 0) and exactly one URI.
        if (!cacheHit && (encryptIndex == null || encryptIndex.getAudioAddLen() <= 0) && uris.length <= 1) {
            Uri uri = uris[0];
            // The URI must also pass w0, and its path must lie outside /android_asset/.
            if (com.google.android.material.internal.c.w0(uri) && !uri.getPath().startsWith("/android_asset/")) {
                String path = uris[0].toString();
                // demuxer.a decides by the path alone. Otherwise the suffix check is
                // case-sensitive and needs no dot: "mkv", "MKV" and "webm" endings qualify while
                // "WEBM" does not, and the t() flag must also hold.
                if (demuxer.a(path)
                        || ((path.endsWith("mkv") || path.endsWith("MKV") || path.endsWith("webm"))
                        && ((ExoMediaPlayer) demuxer.b_4).t())) {
                    com.galrifen.bpl.common.ffmpeg.c callback = demuxer.b_4;
                    // The host's s() flag and ffmpeg.a.a() must hold as well. demuxer.f(1) runs
                    // before the task is queued, so it precedes anything the task does.
                    if (callback != null && ((ExoMediaPlayer) callback).s() && com.galrifen.bpl.common.ffmpeg.a.a()) {
                        demuxer.f(1);
                        com.galrifen.bpl.local.exo.h demuxTask = new com.galrifen.bpl.local.exo.h(demuxer, uris, encryptIndex);
                        // touches the task holder so that its worker thread is initialized
                        HandlerThread taskThread = com.galrifen.bpl.common.task.a.a;
                        com.galrifen.bpl.common.task.d.a.execute(demuxTask);
                    }
                }
            }
        }
        // Only one player at a time is registered in the static l.b; the previous weak reference
        // is cleared first. The reference is weak, so the static slot does not keep this player
        // alive. release() clears the same slot.
        WeakReference<com.galrifen.bpl.common.listener.a> logListener = com.google.android.exoplayer2.util.l.b;
        if (logListener != null) {
            logListener.clear();
            com.google.android.exoplayer2.util.l.b = null;
        }
        com.google.android.exoplayer2.util.l.b = new WeakReference<>(this);
        com.google.android.exoplayer2.util.l.a_10 = false;
        if (params.looping) {
            bufferedProgressHandler = new com.galrifen.bpl.buffer.a(this, params.handler);
        }
        netSpeedMonitor = new com.galrifen.bpl.local.exo.d(params.handler);
        com.google.android.exoplayer2.trackselection.a.d selectionFactory = new com.google.android.exoplayer2.trackselection.a.d();
        DefaultTrackSelector selector = new DefaultTrackSelector(selectionFactory);
        selector.l(new DefaultTrackSelector.d().b());
        // z0() reports 1004 or 1008. A stored 1004 selects renderer mode 1, and any other value
        // selects mode 2.
        int rendererMode = params.playerType == 1004 ? 1 : 2;
        y renderersFactory = new y(params.context);
        renderersFactory.b = rendererMode;
        renderersFactory.d = null;
        synchronized (renderersFactory) {
            renderersFactory.e = this;
        }
        Context context = params.context;
        o loadControl = new o();
        com.google.android.exoplayer2.upstream.s bandwidthMeter = com.google.android.exoplayer2.upstream.s.i(params.context);
        // The player is built on the looper of params.handler, the same handler that F, H and L post
        // their results to.
        Looper looper = params.handler.getLooper();
        com.google.android.exoplayer2.util.f clock = com.google.android.exoplayer2.util.f.a;
        com.google.android.exoplayer2.analytics.a analyticsCollector = new com.google.android.exoplayer2.analytics.a(clock);
        cn.bingoogolapple.qrcode.core.a.q(true);
        this.exoPlayer = new t0(context, renderersFactory, selector, loadControl, bandwidthMeter, analyticsCollector, clock, looper);
        this.exoPlayer.z();
        this.exoPlayer.c_3.h.addIfAbsent(new com.google.android.exoplayer2.s.a(this));
        this.exoPlayer.f_3.add(this);
        this.exoPlayer.H = this;
        com.google.android.exoplayer2.util.k eventLogger = new com.google.android.exoplayer2.util.k(selector, this);
        this.exoPlayer.z();
        this.exoPlayer.m_2.a.add(eventLogger);
        this.exoPlayer.g.add(this);
        // Cues the player already holds are delivered at once, because registering as a listener
        // does not replay them.
        if (!this.exoPlayer.C.isEmpty()) {
            onCues(this.exoPlayer.C);
        }
        this.exoPlayer.h.add(this);
        trackManager = new t(this.exoPlayer, selector);
        seekState = new com.galrifen.bpl.local.k();
        // Passing null keeps params.encryptIndex. Only the audio renderers' encrypt flag is set, according to
        // whether params.encryptIndex exists.
        applyEncryptIndex(params.encryptIndex != null, null);
    }

    /**
     * Walks the chain params.listener, then s, then f; any missing link answers false. M, s, t and z
     * follow the same pattern.
     */
    @Override
    public boolean A() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null && callback.A()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void A0(com.google.android.exoplayer2.analytics.c.a eventTime) {
        com.google.android.exoplayer2.analytics.b.F(this, eventTime);
    }

    /**
     * Captures the current video frame on the task executor and hands the bitmap, possibly null,
     * to the host callback V on that executor's thread. Sources are tried in order:
     * TextureView.getBitmap, then PixelCopy from the surface stored by p0, then d.b with path and
     * position.
     */
    @Override
    public void setSourceAt(final String path, final long position) {
        com.galrifen.bpl.common.task.b captureTask = new com.galrifen.bpl.common.task.b() {
            @Override
            public void run() {
                ExoMediaPlayer player = ExoMediaPlayer.this;
                t0 exo = player.exoPlayer;
                Bitmap copied = null;
                Format format;
                if (exo != null) {
                    format = exo.q;
                } else {
                    format = null;
                }
                int rotation;
                // Without a video format the rotation is -1, which skips the TextureView branch.
                // The surface branch also needs a format, so only the d.b fallback is left.
                if (format != null) {
                    rotation = format.u;
                } else {
                    rotation = -1;
                }
                Bitmap frame;
                // getBitmap is used for 0 and 180 degrees on every API level, and for 90 and 270
                // degrees only from API 21.
                if ((rotation == 90 || rotation == 270) && Build.VERSION.SDK_INT >= 21 || rotation == 0 || rotation == 180) {
                    TextureView view = player.textureView;
                    if (view != null) {
                        try {
                            frame = view.getBitmap();
                        } catch (OutOfMemoryError | Exception e) {
                            com.galrifen.bpl.utils.c.b(TAG, "textureView.getBitmap error=" + e.toString());
                            frame = null;
                        }
                    } else {
                        frame = null;
                    }
                } else {
                    frame = null;
                }
                Surface currentSurface = player.surface;
                // Whenever the surface is valid and a format exists, frame is replaced by the
                // PixelCopy result, even if getBitmap above returned a bitmap. A failed or
                // timed-out copy leaves null here, and d.b is tried next.
                if (currentSurface != null && currentSurface.isValid() && format != null) {
                    Surface target = player.surface;
                    int width = format.r;
                    int height = format.s;
                    // limit the capture to 1080 lines
                    if (height > 1080) {
                        // Only the height is bounded; the width keeps the aspect ratio using
                        // integer division. For example, 3840x2160 becomes 1920x1080, and
                        // 1920x1080 is left as it is.
                        width = width * 1080 / height;
                        height = 1080;
                    }
                    // createBitmap below is called as (height, width). For unrotated video the
                    // swap therefore yields a bitmap format.r wide, while at 90 and 270 degrees no
                    // swap happens and the bitmap is portrait. A 1920x1080 format gives a
                    // 1920x1080 bitmap at rotation 0 and a 1080x1920 bitmap at rotation 90.
                    if (rotation != 90 && rotation != 270) {
                        int swap = width;
                        width = height;
                        height = swap;
                    }
                    try {
                        if (Build.VERSION.SDK_INT >= 24) {
                            // Copying pixels from a Surface needs API 24. Below that, copied stays
                            // null and the capture falls back to d.b.
                            Bitmap bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.RGB_565);
                            if (bitmap != null && target != null) {
                                Handler handler = new Handler(Looper.getMainLooper());
                                ConditionVariable variable = new ConditionVariable();
                                int[] result = {-1};
                                PixelCopy.request(target, bitmap, new com.galrifen.bpl.utils.a(result, variable), handler);
                                // Waits up to 2000 ms for the copy callback, which is posted to
                                // the main looper. This must not run on the main thread, because
                                // the callback could not be delivered while that thread blocks
                                // here. Only status 0, PixelCopy.SUCCESS, keeps the bitmap; a
                                // timeout leaves the initial -1.
                                variable.block(2000L);
                                if (result[0] == 0) {
                                    copied = bitmap;
                                }
                            }
                        }
                    } catch (Exception e) {}
                    frame = copied;
                }
                if (frame == null) {
                    com.galrifen.bpl.local.PlayerOptions.PlayerOptionsImpl playerParams = player.params;
                    // Last resort, built from the path, the position, the context and the encrypt
                    // index.
                    frame = com.galrifen.bpl.utils.d.b(path, position, playerParams.a, playerParams.e);
                }
                // The frame reaches the host through the outer h of the info listener. Without an
                // info listener, the frame is dropped.
                com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = ExoMediaPlayer.this.infoListener;
                if (listener != null) {
                    com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
                    if (core != null) {
                        com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                        if (callback != null) {
                            callback.V(frame);
                        }
                    }
                }
            }
        };
        // touches the task holder so that its worker thread is initialized
        HandlerThread taskThread = com.galrifen.bpl.common.task.a.a;
        com.galrifen.bpl.common.task.d.a.execute(captureTask);
    }

    /**
     * Without a current video format, the first track in any group whose mime type passes o.h is
     * used. The format passed on is null when there is none.
     */
    @Override
    public com.galrifen.bpl.data.TrackFormat getVideoInfo() {
        com.google.android.exoplayer2.v videoInfo = this.exoPlayer.j();
        t0 exo = this.exoPlayer;
        Format format = exo.q;
        if (format == null) {
            exo.z();
            TrackGroupArray groups = exo.c_3.u_2.h;
            if (groups != null && groups.a > 0) {
                for (int i = 0; i < groups.a; i++) {
                    TrackGroup group = groups.b[i];
                    if (group != null && group.a_10 > 0) {
                        for (int j = 0; j < group.a_10; j++) {
                            Format track = group.b[j];
                            if (com.google.android.exoplayer2.util.o.h(track.m)) {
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
        return com.galrifen.bpl.data.TrackFormat.c(format, videoInfo);
    }

    /**
     * The subtitle surface is attached, with its frame size, only when it is valid; otherwise the
     * subtitle output is cleared.
     */
    @Override
    public void setDisplay(SurfaceHolder holder) {
        com.galrifen.bpl.utils.c.a(TAG, "subtitleSurfaceCreated");
        t0 exo = this.exoPlayer;
        exo.z();
        if (holder != null) {
            Surface holderSurface = holder.getSurface();
            if (holderSurface != null && holderSurface.isValid()) {
                exo.u(holderSurface, holder, null);
                Rect surfaceFrame = holder.getSurfaceFrame();
                exo.l(surfaceFrame.width(), surfaceFrame.height());
                return;
            }
        }
        exo.u(null, null, null);
    }

    @Override
    public void B1(com.google.android.exoplayer2.egl.eglenv.g.a frame) {
        com.google.android.exoplayer2.text.k.b(this, frame);
    }

    @Override
    public void C() {
        com.galrifen.bpl.common.a.l(this);
    }

    @Override
    public void C0(boolean enabled) {}

    /**
     * Builds mediaSource for P0 without preparing it. A single URI accepted by a0.z that has
     * appended encrypted audio becomes a merge of two derived URIs, the original string plus each
     * suffix. Any other single URI gets one source, and several URIs are merged in array order.
     * Every built source is appended to sourceList, which is created here on first use.
     */
    @Override
    public void setDataSources(Uri[] uris, Map<String, String> map) {
        if (sourceList == null) {
            sourceList = new ArrayList<>();
        }
        com.google.android.exoplayer2.source.w source;
        if (uris.length == 1) {
            if (com.google.android.exoplayer2.util.a0.z(uris[0])) {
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
     * When either stored size p or q of h is 0 and the new format has a positive size, both the
     * video surface w and the subtitle surface y get m().
     */
    @Override
    public void D(Format format) {
        com.galrifen.bpl.utils.c.a(TAG, "onVideoInputFormatChanged");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            h$l infoCallback = (h$l) listener;
            com.galrifen.bpl.utils.c.f("QT_NativeMediaPlayer", "onVideoInputFormatChanged");
            com.galrifen.bpl.local.h nativePlayer = infoCallback.this$0;
            if ((nativePlayer.p == 0 || nativePlayer.q == 0) && format.r > 0 && format.s > 0) {
                com.galrifen.bpl.surface.c videoSurface = nativePlayer.w;
                if (videoSurface != null) {
                    videoSurface.m();
                }
            }
            com.galrifen.bpl.local.h samePlayer = infoCallback.this$0;
            if ((samePlayer.p == 0 || samePlayer.q == 0) && format.r > 0 && format.s > 0) {
                com.galrifen.bpl.surface.c subtitleSurface = samePlayer.y;
                if (subtitleSurface != null) {
                    subtitleSurface.m();
                }
            }
        }
    }

    @Override
    public void setDisplaySize(SurfaceHolder holder, int width, int height) {
        com.galrifen.bpl.utils.c.a(TAG, "subtitleSurfaceChanged w=" + width + " h=" + height);
        exoPlayer.l(width, height);
    }

    @Override
    public void D1(com.google.android.exoplayer2.analytics.c.a eventTime) {
        com.google.android.exoplayer2.analytics.b.B(this, eventTime);
    }

    @Override
    public boolean E() {
        t0 exo = this.exoPlayer;
        return (exo != null ? exo.q : null) != null;
    }

    /**
     * surfaceListener is cast without a null check and must be set through k0 before surface
     * events arrive; t0 relies on it the same way.
     */
    @Override
    public void E0(int width, int height) {
        com.galrifen.bpl.utils.c.a(TAG, "onSurfaceSizeChanged width=" + width + ", height=" + height);
        ((h$a) surfaceListener).this$0.T();
    }

    @Override
    public void detachSurface(SurfaceHolder holder) {
        com.galrifen.bpl.utils.c.a(TAG, "subtitleSurfaceDestroyed");
        exoPlayer.u(null, null, null);
    }

    @Override
    public void F(List<TrackMetadata> list) {
        params.handler.post(new c(this, list));
    }

    /**
     * Returns null unless a demuxer exists, its invoke object is set and its state a_10 is 5 or 2.
     * The reflective call runs under the demuxer's lock, and reflection failures propagate to the
     * caller.
     */
    @Override
    public String F0() throws Exception {
        com.galrifen.bpl.local.exo.i demuxer = ffmpegDemuxer;
        String name = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.e;
                if (invoke != null) {
                    int state = demuxer.a_10;
                    if (state == 5 || state == 2) {
                        name = (String) invoke.c_3.getDeclaredMethod("ffmpegGetDemuxName").invoke(invoke.d);
                    }
                }
            }
            return name;
        }
        return null;
    }

    /**
     * Releases the demuxer and drops it, so later demuxer queries return null or 0.
     */
    @Override
    public void F1() {
        com.galrifen.bpl.local.exo.i demuxer = ffmpegDemuxer;
        if (demuxer != null) {
            demuxer.b();
            ffmpegDemuxer = null;
        }
    }

    /**
     * Marks audio output on h and runs a seek deferred in r, but only when B is -1. r is cleared
     * only if v() accepts the seek, so a refused seek stays pending.
     */
    @Override
    public void G() {
        com.galrifen.bpl.utils.c.a(TAG, "onAudioOutputFormatChanged");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            h$l infoCallback = (h$l) listener;
            com.galrifen.bpl.utils.c.f("QT_NativeMediaPlayer", "onAudioOutputFormatChanged");
            com.galrifen.bpl.local.h nativePlayer = infoCallback.this$0;
            nativePlayer.D = true;
            int seekWhenPrepared = nativePlayer.r;
            if (seekWhenPrepared != 0 && nativePlayer.B == -1 && nativePlayer.v(seekWhenPrepared)) {
                infoCallback.this$0.r = 0;
            }
        }
    }

    /**
     * Same guards and locking as F0.
     */
    @Override
    public String G0() throws Exception {
        com.galrifen.bpl.local.exo.i demuxer = ffmpegDemuxer;
        String brand = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.e;
                if (invoke != null) {
                    int state = demuxer.a_10;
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
     * Every call creates a new s, makes it currentSource and appends it to sourceList if the list
     * exists, so after a merge currentSource is the last part. The null check on the context and
     * the uri comes after this registration, so a null uri still leaves its s in the list.
     */
    public final com.google.android.exoplayer2.source.w createMediaSource(Uri uri, Map<String, String> map) {
        Context context = params.context;
        s source = new s(context);
        currentSource = source;
        source.d_4 = dataSourceListener;
        source.e = infoListener;
        source.f = this;
        source.g = params.encryptIndex;
        List<s> sources = sourceList;
        if (sources != null) {
            sources.add(source);
        }
        s target = currentSource;
        Context sourceContext = params.context;
        String sourceTag = params.path;
        boolean checkScheme = params.muted;
        int contentType = 0;
        String scheme;
        boolean schemeMatched;
        // schemeMatched is true only when params.muted is set, the URI has a scheme and C0 accepts it.
        // The result is passed on to target.b for building the data source factory.
        if (uri != null && (scheme = uri.getScheme()) != null && checkScheme) {
            schemeMatched = com.google.android.material.internal.c.C0(scheme);
        } else {
            schemeMatched = false;
        }
        if (sourceContext == null || uri == null) {
            throw new NullPointerException("Context or Uri is null...");
        }
        target.c_3 = uri;
        // 0 = dash, 1 = smooth streaming, 2 = hls, 3 = other
        String path = uri.getPath();
        if (path != null) {
            String lowerPath = com.google.android.exoplayer2.util.a0.K(path);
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
        com.google.android.exoplayer2.source.l result;
        // Only content type 2 (.m3u8) goes to HLS. Types 0, 1 and 3, including .mpd and .ism
        // paths, all use the progressive source u with extractors from l. For example,
        // "/v/index.m3u8" gives 2, "/v/a.ism/manifest" gives 1, "/v/a.mpd" gives 0, and a null
        // path gives 3.
        if (contentType != 2) {
            l extractorsFactory = new l();
            target.h = extractorsFactory;
            synchronized (extractorsFactory) {
                extractorsFactory.b = true;
            }
            com.google.android.exoplayer2.upstream.o.a dataSourceFactory = target.b(sourceContext.getApplicationContext(), schemeMatched, map);
            p errorPolicy = new p();
            l sourceExtractors = target.h;
            synchronized (sourceExtractors) {
                sourceExtractors.c_3 = target;
            }
            cn.bingoogolapple.qrcode.core.a.q(true);
            u progressiveSource = new u(uri, dataSourceFactory, sourceExtractors, errorPolicy, null, 1048576, null, null);
            result = progressiveSource;
            // The progressive source's i field receives the s and params.path; the HLS branch sets
            // neither.
            com.google.android.exoplayer2.source.a0 period = progressiveSource.i;
            period.s = target;
            period.f_3 = sourceTag;
        } else {
            com.google.android.exoplayer2.upstream.o.a dataSourceFactory = target.b(sourceContext.getApplicationContext(), schemeMatched, map);
            HlsMediaSource.Factory factory = new HlsMediaSource.Factory(dataSourceFactory);
            // HLS uses the factory's defaults, plus a playlist tracker built here from the same
            // data source factory and error policy.
            com.google.android.exoplayer2.source.hls.i hlsDataSourceFactory = factory.a_10;
            com.google.android.exoplayer2.source.hls.j extractorFactory = factory.b;
            com.google.android.exoplayer2.source.p sourceFactory = factory.e;
            com.google.android.exoplayer2.drm.c drmSessionManager = factory.f;
            com.google.android.exoplayer2.upstream.y loadErrorPolicy = factory.g;
            com.google.android.exoplayer2.source.hls.playlist.h playlistParserFactory = factory.c_3;
            com.google.android.exoplayer2.source.hls.playlist.c playlistTracker = new com.google.android.exoplayer2.source.hls.playlist.c(hlsDataSourceFactory,
                    loadErrorPolicy, playlistParserFactory);
            int metadataType = factory.h;
            result = new HlsMediaSource(uri, hlsDataSourceFactory, extractorFactory, sourceFactory, drmSessionManager, loadErrorPolicy,
                    playlistTracker, false, metadataType, false, null, null);
        }
        return result;
    }

    /**
     * The work is posted to params.handler, so it runs on the player's looper.
     */
    @Override
    public void H(long moovSize, long available) {
        com.android.tools.r8.a.d(com.android.tools.r8.a.w0("onMoovReaded moovSize=", moovSize, "--available="), available,
                TAG);
        params.handler.post(new com.galrifen.bpl.local.exo.b(this, moovSize, available));
    }

    @Override
    public void setOnErrorListener(com.galrifen.bpl.local.PlayerApi.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public final com.google.android.exoplayer2.source.w createMergedMediaSource(Uri[] uris, Map<String, String> map) {
        com.google.android.exoplayer2.source.w[] sources = new com.google.android.exoplayer2.source.w[uris.length];
        for (int i = 0; i < uris.length; i++) {
            sources[i] = createMediaSource(uris[i], map);
        }
        return new MergingMediaSource(sources);
    }

    @Override
    public int getAudioSessionId() {
        t0 exo = this.exoPlayer;
        if (exo != null) {
            return exo.I;
        }
        return 0;
    }

    @Override
    public void I0(com.google.android.exoplayer2.analytics.c.a eventTime, int state) {
        com.google.android.exoplayer2.analytics.b.c(this, eventTime, state);
    }

    /**
     * Completes a seek once a frame has been rendered. It sets internal.I again, which
     * seekInternal cleared, and stores the current position in b. If a seek was pending (a == 1),
     * b is then replaced by the target c and a returns to 0; the value 2 is overwritten before the
     * method returns.
     */
    public final void updateSeekState() {
        z impl = exoPlayer.c_3;
        if (impl != null) {
            com.google.android.exoplayer2.a0 internal = impl.f;
            if (internal != null) {
                internal.I = true;
            }
        }
        this.seekState.b = getCurrentPosition();
        com.galrifen.bpl.local.k state = this.seekState;
        if (state.a == 1) {
            state.a = 2;
            state.b = state.c;
            state.a = 0;
        }
    }

    @Override
    public void setScreenOn(boolean looping) {
        com.galrifen.bpl.utils.c.a(TAG, "isLooping=" + looping);
        t0 exo = this.exoPlayer;
        if (exo != null) {
            exo.s(looping ? 1 : 0);
        }
    }

    @Override
    public long J0() {
        return com.galrifen.bpl.common.a.b(this);
    }

    /**
     * Relies on sourceList being non-null whenever currentSource is set. Calls f() on every
     * extractor of every registered source.
     */
    public void resumeExtractors() {
        if (currentSource == null) {
            return;
        }
        for (int i = 0; i < sourceList.size(); i++) {
            if (sourceList.get(i) != null) {
                com.google.android.exoplayer2.extractor.i[] extractors = sourceList.get(i).c();
                if (extractors != null) {
                    for (com.google.android.exoplayer2.extractor.i extractor : extractors) {
                        if (extractor != null) {
                            extractor.f();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void K(String value) {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.K(value);
                }
            }
        }
    }

    @Override
    public void K0(com.google.android.exoplayer2.analytics.c.a eventTime, ExoPlaybackException error) {
        com.google.android.exoplayer2.analytics.b.x(this, eventTime, error);
    }

    /**
     * Shared by seekTo and v. Negative targets are clamped, so seekInternal(-500) seeks to 0. The
     * fallback position is captured before the player moves. The host then gets both the new
     * target and the old position, and every registered source stores the target in its i field.
     */
    public final void seekInternal(int msec) {
        int target = Math.max(msec, 0);
        com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            progressHandler.g();
        }
        com.galrifen.bpl.local.k state = this.seekState;
        // b is refreshed only while no seek is pending and no fallback has been spent. Once
        // onPlayerError has set b to -1, it stays -1 until updateSeekState runs, so a second
        // failing seek is reported instead of falling back again.
        if (state.b >= 0L && state.a == 0) {
            state.b = getCurrentPosition();
        }
        // Read before e() moves the player, so onSeekTo receives the position from before the
        // seek.
        int currentPosition = getCurrentPosition();
        com.google.android.exoplayer2.s player = this.exoPlayer;
        long position = target;
        player.e(position);
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.onSeekTo(target, currentPosition);
                }
            }
        }
        // internal.I stays cleared for the length of the seek; updateSeekState sets it back when a
        // frame has been rendered.
        z impl = this.exoPlayer.c_3;
        if (impl != null) {
            com.google.android.exoplayer2.a0 internal = impl.f;
            if (internal != null) {
                internal.I = false;
            }
        }
        // Marks the seek as pending, so an error arriving now makes onPlayerError fall back to b
        // instead of reporting it.
        com.galrifen.bpl.local.k seeking = this.seekState;
        seeking.c = position;
        seeking.a = 1;
        List<s> sources = sourceList;
        // When sources were registered through createMediaSource, the whole list gets the target,
        // including every part of a merged source. currentSource is used only when the list is
        // empty or missing.
        if (sources != null && sources.size() > 0) {
            for (int i = 0; i < sourceList.size(); i++) {
                if (sourceList.get(i) != null) {
                    sourceList.get(i).i = target;
                }
            }
        } else {
            s source = currentSource;
            if (source != null) {
                source.i = target;
            }
        }
    }

    /**
     * Always answers false; the work is posted to params.handler.
     */
    @Override
    public boolean L(String brand, long available) {
        com.galrifen.bpl.utils.c.f(TAG, "onSniffer brand=" + brand + "--available=" + available);
        params.handler.post(new com.galrifen.bpl.local.exo.a(this, brand, available));
        return false;
    }

    /**
     * Same guards and locking as F0; the result is the raw list returned by loadFormat.
     */
    @Override
    public List<FormatMetadata> L0() throws Exception {
        com.galrifen.bpl.local.exo.i demuxer = ffmpegDemuxer;
        List formats = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.e;
                if (invoke != null) {
                    int state = demuxer.a_10;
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
        t0 exo = this.exoPlayer;
        if (exo != null) {
            z impl = exo.c_3;
            if (impl != null) {
                com.google.android.exoplayer2.a0 internal = impl.f;
                if (internal != null) {
                    o0[] renderers = internal.a_10;
                    if (renderers != null && renderers.length > 0) {
                        int i = 0;
                        while (true) {
                            o0[] current = internal.a_10;
                            if (i >= current.length) {
                                break;
                            }
                            if (current[i].getTrackType() == 1) {
                                internal.a_10[i].updateEncryptStatus(isEncrypt);
                            }
                            i++;
                        }
                    }
                }
            }
        }
        if (encryptIndex != null) {
            this.params.encryptIndex = encryptIndex;
        }
    }

    @Override
    public boolean M() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null && callback.M()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forwarded as p0(); the flag is ignored.
     */
    @Override
    public void M0(com.google.android.exoplayer2.analytics.c.a eventTime, boolean value) {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.p0();
                }
            }
        }
    }

    /**
     * Releases the SurfaceTexture kept by setVideoTextureView and drops it, so a second call does
     * nothing.
     */
    @Override
    public void stopPlayback() {
        com.galrifen.bpl.utils.c.f(TAG, "releaseTexture");
        t0 exo = this.exoPlayer;
        if (exo != null) {
            com.google.android.exoplayer2.util.l.f("SimpleExoPlayer", "releaseTexture");
            SurfaceTexture texture = exo.F;
            if (texture != null) {
                texture.release();
                exo.F = null;
            }
        }
    }

    @Override
    public void N0(com.google.android.exoplayer2.analytics.c.a eventTime, int windowIndex, long first, long second) {
        com.google.android.exoplayer2.analytics.b.e(this, eventTime, windowIndex, first, second);
    }

    /**
     * Video counterpart of G, without the condition on B.
     */
    @Override
    public void O() {
        com.galrifen.bpl.utils.c.a(TAG, "onVideoOutputFormatChanged");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            h$l infoCallback = (h$l) listener;
            com.galrifen.bpl.utils.c.f("QT_NativeMediaPlayer",
                    "onVideoOutputFormatChanged mSeekWhenPrepared2=" + infoCallback.this$0.r);
            com.galrifen.bpl.local.h nativePlayer = infoCallback.this$0;
            nativePlayer.C = true;
            int seekWhenPrepared = nativePlayer.r;
            if (seekWhenPrepared != 0 && nativePlayer.v(seekWhenPrepared)) {
                infoCallback.this$0.r = 0;
            }
        }
    }

    @Override
    public void O0(com.google.android.exoplayer2.analytics.c.a eventTime, int width, int height, int rotation, float ratio) {
        com.google.android.exoplayer2.analytics.b.K(this, eventTime, width, height, rotation, ratio);
    }

    /**
     * Audio counterpart of B: uses i(1), exo.r, and o.f for the track scan.
     */
    @Override
    public com.galrifen.bpl.data.TrackFormat getAudioInfo() {
        com.google.android.exoplayer2.v audioInfo = this.exoPlayer.i(1);
        t0 exo = this.exoPlayer;
        Format format = exo.r;
        if (format == null) {
            exo.z();
            TrackGroupArray groups = exo.c_3.u_2.h;
            if (groups != null && groups.a > 0) {
                for (int i = 0; i < groups.a; i++) {
                    TrackGroup group = groups.b[i];
                    if (group != null && group.a_10 > 0) {
                        for (int j = 0; j < group.a_10; j++) {
                            Format track = group.b[j];
                            if (com.google.android.exoplayer2.util.o.f(track.m)) {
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
        return com.galrifen.bpl.data.TrackFormat.c(format, audioInfo);
    }

    /**
     * Prepares mediaSource, which C1 must have set; a null source throws at f(). keepPosition
     * false passes reset flag 1 both to g() and to the message sent to the internal player.
     */
    @Override
    public void setAutoPlay(boolean keepPosition) {
        com.galrifen.bpl.utils.c.a(TAG, "prepareAsync");
        t0 exo = this.exoPlayer;
        com.google.android.exoplayer2.source.w source = mediaSource;
        int resetPosition = !keepPosition ? 1 : 0;
        exo.z();
        // The previous source is detached from m_2 before the new one is attached.
        com.google.android.exoplayer2.source.w previous = exo.B;
        if (previous != null) {
            previous.g(exo.m_2);
            exo.m_2.F();
        }
        exo.B = source;
        source.f(exo.d, exo.m_2);
        com.google.android.exoplayer2.r focusManager = exo.o;
        boolean playWhenReady = exo.getPlayWhenReady();
        // With playWhenReady set, the focus manager's b() supplies the command; otherwise -1 is
        // passed.
        int playerCommand = playWhenReady ? focusManager.b() : -1;
        exo.y(exo.getPlayWhenReady(), playerCommand);
        z impl = exo.c_3;
        impl.k = source;
        i0 playbackInfo = impl.g(resetPosition != 0, true, true, 2);
        impl.p = true;
        impl.o++;
        impl.f.g.a.obtainMessage(0, resetPosition, 1, source).sendToTarget();
        impl.n(playbackInfo, false, 4, 1, false);
    }

    @Override
    public void Q(String value) {
        com.galrifen.bpl.common.a.d(this, value);
    }

    @Override
    public void setOnPreparedListenerCallback(com.galrifen.bpl.local.PlayerApi.OnPreparedListener preparedListener) {
        this.preparedListener = preparedListener;
    }

    @Override
    public boolean R() {
        return true;
    }

    @Override
    public void R0(com.google.android.exoplayer2.analytics.c.a eventTime, int trackType, Format format) {
        com.google.android.exoplayer2.analytics.b.j(this, eventTime, trackType, format);
    }

    @Override
    public void S(String tag, String message) {
        com.galrifen.bpl.utils.c.f(tag, message);
    }

    /**
     * Moves to another audio track. At least two tracks are needed. The current track and each
     * chosen track are added to triedAudioTracks, which nothing here clears, so each track is
     * tried at most once per player. The method returns false once every track with f set has been
     * used.
     */
    @Override
    public boolean S0() {
        int currentTrack = trackManager.e();
        com.google.android.exoplayer2.util.l.f(TAG, "try to change audiotrack = " + currentTrack);
        com.galrifen.bpl.data.MediaGroup trackGroup = trackManager.g();
        if (trackGroup != null) {
            List<com.galrifen.bpl.data.c> tracks = trackGroup.d;
            if (tracks != null && tracks.size() >= 2) {
                if (triedAudioTracks == null) {
                    triedAudioTracks = new ArrayList<>(trackGroup.d.size());
                }
                triedAudioTracks.add(String.valueOf(currentTrack));
                String nextTrack = null;
                for (int i = 0; i < trackGroup.d.size(); i++) {
                    com.galrifen.bpl.data.c track = trackGroup.d.get(i);
                    if (track != null && track.f && !triedAudioTracks.contains(track.a)) {
                        nextTrack = track.a;
                        break;
                    }
                }
                // The current track is stored as String.valueOf(e()), so track ids match only in
                // that form; for example, track 2 is stored as "2".
                if (com.didiglobal.booster.instrument.c.D0(nextTrack)) {
                    return false;
                }
                triedAudioTracks.add(nextTrack);
                com.google.android.exoplayer2.util.l.f(TAG, "try to change audiotrack succ = " + nextTrack);
                return trackManager.i(nextTrack);
            }
        }
        return false;
    }

    @Override
    public void T(com.galrifen.bpl.local.c.h listener) {}

    @Override
    public void T0(com.google.android.exoplayer2.analytics.c.a eventTime) {
        com.google.android.exoplayer2.analytics.b.E(this, eventTime);
    }

    @Override
    public void U(com.google.android.exoplayer2.analytics.c.a eventTime, x.b loadInfo, x.c mediaLoadData) {
        com.google.android.exoplayer2.analytics.b.o(this, eventTime, loadInfo, mediaLoadData);
    }

    /**
     * Returns 0 when there is no demuxer; otherwise a_10 is read under the demuxer's lock.
     */
    @Override
    public int U0() {
        com.galrifen.bpl.local.exo.i demuxer = ffmpegDemuxer;
        if (demuxer != null) {
            int state;
            synchronized (demuxer) {
                state = demuxer.a_10;
            }
            return state;
        }
        return 0;
    }

    @Override
    public void setOnBufferingListener(com.galrifen.bpl.local.PlayerApi.OnBufferingListener listener) {
        bufferingListener = listener;
        com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            progressHandler.h(listener);
        }
    }

    @Override
    public void V0(com.google.android.exoplayer2.analytics.c.a eventTime, int trackType, String decoderName, long duration) {
        com.google.android.exoplayer2.analytics.b.i(this, eventTime, trackType, decoderName, duration);
    }

    @Override
    public void W(com.google.android.exoplayer2.analytics.c.a eventTime, x.b loadInfo, x.c mediaLoadData) {
        com.google.android.exoplayer2.analytics.b.n(this, eventTime, loadInfo, mediaLoadData);
    }

    @Override
    public int W0() {
        return com.galrifen.bpl.common.a.a(this);
    }

    @Override
    public void X(com.galrifen.bpl.local.c.j listener) {
        com.galrifen.bpl.local.exo.d monitor = netSpeedMonitor;
        if (monitor != null) {
            monitor.e = listener;
        }
    }

    @Override
    public void X0(com.google.android.exoplayer2.analytics.c.a eventTime, int value) {
        com.google.android.exoplayer2.analytics.b.z(this, eventTime, value);
    }

    @Override
    public void Y(com.google.android.exoplayer2.analytics.c.a eventTime) {
        com.google.android.exoplayer2.analytics.b.A(this, eventTime);
    }

    @Override
    public void Y0(com.google.android.exoplayer2.analytics.c.a eventTime, j0 playbackParameters) {
        com.google.android.exoplayer2.analytics.b.v(this, eventTime, playbackParameters);
    }

    @Override
    public void Z(com.google.android.exoplayer2.analytics.c.a eventTime, int value) {
        com.google.android.exoplayer2.analytics.b.w(this, eventTime, value);
    }

    @Override
    public void Z0(com.google.android.exoplayer2.analytics.c.a eventTime, int value, long first, long second) {
        com.google.android.exoplayer2.analytics.b.d(this, eventTime, value, first, second);
    }

    @Override
    public void a() {
        com.galrifen.bpl.utils.c.a(TAG, "hardwareEable");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.a();
                }
            }
        }
    }

    @Override
    public void a0(com.google.android.exoplayer2.analytics.c.a eventTime, boolean value) {
        com.google.android.exoplayer2.analytics.b.r(this, eventTime, value);
    }

    @Override
    public void a1(float volume) {
        com.google.android.exoplayer2.audio.n.c(this, volume);
    }

    @Override
    public void b(int type, long cost) {
        com.galrifen.bpl.utils.c.a(TAG, "firstFrameCost");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.b(type, cost);
                }
            }
        }
    }

    @Override
    public void b0(com.google.android.exoplayer2.analytics.c.a eventTime, x.b loadInfo, x.c mediaLoadData, IOException error, boolean wasCanceled) {
        com.google.android.exoplayer2.analytics.b.p(this, eventTime, loadInfo, mediaLoadData, error, wasCanceled);
    }

    @Override
    public void b1() {
        com.galrifen.bpl.utils.c.a(TAG, "releaseDisplay");
        t0 exo = this.exoPlayer;
        exo.z();
        exo.o();
        exo.w(null, false, null, null);
        exo.k(0, 0);
    }

    @Override
    public com.galrifen.bpl.data.MediaGroup getTrackInfo() {
        return trackManager.c();
    }

    @Override
    public void c0(String tag, String message) {}

    /**
     * Returns 1 only when B of h is -1.
     */
    @Override
    public int c1() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        return host != null && ((com.galrifen.bpl.local.h) host).B == -1 ? 1 : 0;
    }

    @Override
    public String getThumbnailAt(long position) {
        com.google.android.exoplayer2.source.w source = mediaSource;
        if (source != null) {
            return source.d(position);
        }
        return null;
    }

    @Override
    public void d0(com.google.android.exoplayer2.analytics.c.a eventTime, float value) {
        com.google.android.exoplayer2.analytics.b.f(this, eventTime, value);
    }

    @Override
    public void d1(com.google.android.exoplayer2.analytics.c.a eventTime, int value) {
        com.google.android.exoplayer2.analytics.b.D(this, eventTime, value);
    }

    @Override
    public int e() {
        Format format = exoPlayer.q;
        if (format != null) {
            int rotation = format.u;
            // For 90 and 270 degrees the dimensions swap, except below API 21 when there is no
            // TextureView. A 1920x1080 format rotated 90 degrees on API 24 reports height 1920
            // here.
            if (rotation != 90 && rotation != 270 || Build.VERSION.SDK_INT < 21 && textureView == null) {
                com.android.tools.r8.a.c1(com.android.tools.r8.a.t0("getVideoHeight height="), format.s,
                        TAG);
                return format.s;
            }
            return format.r;
        }
        return 0;
    }

    @Override
    public void e0(com.google.android.exoplayer2.analytics.c.a eventTime, int value) {
        com.google.android.exoplayer2.analytics.b.J(this, eventTime, value);
    }

    @Override
    public void e1(com.galrifen.bpl.local.c.a audioSessionListener) {
        this.audioSessionListener = audioSessionListener;
    }

    /**
     * Applies only to video (type 2) and text (type 3) renderers.
     */
    @Override
    public void enableMirror(boolean enable) {
        t0 exo = this.exoPlayer;
        if (exo != null) {
            for (o0 renderer : exo.b) {
                if (renderer.getTrackType() == 2 || renderer.getTrackType() == 3) {
                    renderer.enableMirror(enable);
                }
            }
        }
    }

    @Override
    public void f(boolean status) {
        com.galrifen.bpl.utils.c.a(TAG, "codecAdvanceInitStatus = " + status);
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.f(status);
                }
            }
        }
    }

    @Override
    public void f0(String tag, Throwable throwable) {
        com.galrifen.bpl.utils.c.c(tag, throwable);
    }

    @Override
    public void f1(com.google.android.exoplayer2.analytics.c.a eventTime, com.google.android.exoplayer2.audio.l audioAttributes) {
        com.google.android.exoplayer2.analytics.b.a(this, eventTime, audioAttributes);
    }

    @Override
    public void g(int trackType) {
        com.galrifen.bpl.utils.c.a(TAG, "codecNoOutput");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.g(trackType);
                }
            }
        }
    }

    @Override
    public void g0(com.google.android.exoplayer2.analytics.c.a eventTime, int trackType, com.google.android.exoplayer2.decoder.e counters) {
        com.google.android.exoplayer2.analytics.b.h(this, eventTime, trackType, counters);
    }

    @Override
    public int g1() {
        return com.galrifen.bpl.common.a.c(this);
    }

    /**
     * Only the first text renderer is asked; returns null when there is none.
     */
    @Override
    public List<com.google.android.exoplayer2.extractor.mkv.a> getAttachments() {
        List<com.google.android.exoplayer2.extractor.mkv.a> attachments;
        for (o0 renderer : exoPlayer.b) {
            if (renderer.getTrackType() == 3) {
                attachments = renderer.getAttachments();
                return attachments;
            }
        }
        attachments = null;
        return attachments;
    }

    @Override
    public int getBufferPercentage() {
        return exoPlayer.c();
    }

    @Override
    public Context getContext() {
        return com.galrifen.bpl.common.a.e(this);
    }

    @Override
    public int getCurrentPosition() {
        long currentPosition = exoPlayer.getCurrentPosition();
        // Negative positions read as 0. The int cast is exact up to Integer.MAX_VALUE ms, about
        // 24.8 days.
        return currentPosition < 0L ? 0 : (int) currentPosition;
    }

    @Override
    public int getDuration() {
        // No clamping here; the long is narrowed to its low 32 bits.
        return (int) exoPlayer.getDuration();
    }

    @Override
    public void h() {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            h$l infoCallback = (h$l) listener;
            if (infoCallback.this$0.getSurfaceType() == 0 && Build.VERSION.SDK_INT < 23) {
                com.galrifen.bpl.StateProvider core = infoCallback.this$0.s;
                if (core != null) {
                    com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                    if (callback != null) {
                        callback.h();
                    }
                }
            }
        }
    }

    @Override
    public void h0() {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.y0();
                }
            }
        }
    }

    @Override
    public void setOnInfoListener(com.galrifen.bpl.local.PlayerApi.OnInfoListener listener) {
        infoListener = listener;
    }

    @Override
    public void hardCodecUnSupport(int type, String message) {
        com.galrifen.bpl.utils.c.a(TAG, "hardCodecUnSupport");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.hardCodecUnSupport(type, message);
                }
            }
        }
    }

    @Override
    public boolean hasTrack(String trackId) {
        return trackManager.i(trackId);
    }

    @Override
    public long i0() {
        return com.galrifen.bpl.common.a.o(this);
    }

    @Override
    public void i1(com.google.android.exoplayer2.analytics.c.a eventTime, float value) {
        com.google.android.exoplayer2.analytics.b.L(this, eventTime, value);
    }

    /**
     * True only while buffering (2) or ready (3) with playWhenReady set.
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
     * Returns 0 when no media source has been built yet.
     */
    @Override
    public int isSeekable() {
        com.google.android.exoplayer2.source.w source = mediaSource;
        if (source != null) {
            return source.isSeekable();
        }
        return 0;
    }

    @Override
    public int j() {
        Format format = exoPlayer.q;
        if (format != null) {
            int rotation = format.u;
            // Mirrors e(): the same 1920x1080 format rotated 90 degrees reports width 1080.
            if (rotation != 90 && rotation != 270 || Build.VERSION.SDK_INT < 21 && textureView == null) {
                com.android.tools.r8.a.c1(com.android.tools.r8.a.t0("getVideoWidth width="), format.r, TAG);
                return format.r;
            }
            return format.s;
        }
        return 0;
    }

    @Override
    public void j0(com.google.android.exoplayer2.analytics.c.a eventTime, Metadata metadata) {
        com.google.android.exoplayer2.analytics.b.u(this, eventTime, metadata);
    }

    @Override
    public void j1(com.google.android.exoplayer2.analytics.c.a eventTime, TrackGroupArray trackGroups,
            com.google.android.exoplayer2.trackselection.g trackSelections) {
        com.google.android.exoplayer2.analytics.b.I(this, eventTime, trackGroups, trackSelections);
    }

    @Override
    public boolean isHardwareDecoding() {
        return true;
    }

    @Override
    public void k0(com.galrifen.bpl.local.c.i listener) {
        surfaceListener = listener;
    }

    @Override
    public void k1(com.google.android.exoplayer2.analytics.c.a eventTime, x.c mediaLoadData) {
        com.google.android.exoplayer2.analytics.b.k(this, eventTime, mediaLoadData);
    }

    @Override
    public void l(String decoder) {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.l(decoder);
                }
            }
        }
    }

    @Override
    public void setAudioStream(int streamType) {
        t0 exo = this.exoPlayer;
        int playerCommand = 1;
        // map the legacy stream type to audio attributes usage and content type
        int usage = streamType != 0 ? streamType != 1 ? streamType != 2 ? streamType != 4 ? streamType != 5 ? streamType != 8 ? 1 : 3 : 5 : 4 : 6 : 13 : 2;
        int contentType = streamType != 0 ? streamType != 1 && streamType != 2 && streamType != 4 && streamType != 5 && streamType != 8 ? 2 : 4 : 1;
        // For example, streamType 3 takes both fallbacks, usage 1 and content type 2. streamType 0
        // gives usage 2 and content type 1, and 8 gives usage 3 and content type 4.
        com.google.android.exoplayer2.audio.l attributes = new com.google.android.exoplayer2.audio.l(contentType, 0, usage, 1, null);
        exo.z();
        // When exo.E is set, the call changes nothing, not even the focus command.
        if (!exo.E) {
            if (!com.google.android.exoplayer2.util.a0.a(exo.z, attributes)) {
                exo.z = attributes;
                for (o0 renderer : exo.b) {
                    if (renderer.getTrackType() == 1) {
                        m0 message = exo.c_3.f(renderer);
                        message.f(3);
                        cn.bingoogolapple.qrcode.core.a.q(!message.h);
                        message.e = attributes;
                        message.d();
                    }
                }
                for (com.google.android.exoplayer2.audio.o audioListener : exo.g) {
                    audioListener.p1(attributes);
                }
            }
            com.google.android.exoplayer2.r focusManager = exo.o;
            boolean playWhenReady = exo.getPlayWhenReady();
            int playbackState = exo.getPlaybackState();
            focus: {
                // Audio renderers and audio listeners are told only about a change, but the focus
                // command is recomputed on every call. Playing while buffering (2) or ready (3)
                // asks b() at once; from idle (1) the command stays 1 with playWhenReady and is -1
                // without it.
                if (!com.google.android.exoplayer2.util.a0.a(focusManager.d, null)) {
                    focusManager.d = null;
                    focusManager.f = 0;
                    cn.bingoogolapple.qrcode.core.a.i(true,
                            "Automatic handling of audio focus is only available for USAGE_MEDIA and USAGE_GAME.");
                    if (playWhenReady && (playbackState == 2 || playbackState == 3)) {
                        playerCommand = focusManager.b();
                        break focus;
                    }
                }
                if (playbackState == 1) {
                    if (!playWhenReady) {
                        playerCommand = -1;
                    }
                } else if (playWhenReady) {
                    playerCommand = focusManager.b();
                } else {
                    playerCommand = -1;
                }
            }
            exo.y(exo.getPlayWhenReady(), playerCommand);
        }
    }

    /**
     * Type 1 uses the index, with or without the flag. Type 2 ignores the index and calls d(2, 0,
     * true) or e() depending on the flag. Type 3 always passes false. Any other type, or a demuxer
     * in another state, returns null.
     */
    @Override
    public Object l1(int index, int type, boolean flag) throws Exception {
        com.galrifen.bpl.local.exo.i demuxer = ffmpegDemuxer;
        IndexMetadata metadata = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.e;
                if (invoke != null) {
                    int state = demuxer.a_10;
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
     * Non-positive speeds and a missing player are ignored. Pitch is fixed at 1.0. Nothing is sent
     * when the new parameters equal the current ones; otherwise impl.r is incremented and the
     * change is sent as message 4.
     */
    @Override
    public void setVolume(float speed) {
        com.galrifen.bpl.utils.c.a(TAG, "setPlaySpeed=" + speed);
        t0 exo = this.exoPlayer;
        if (exo != null && speed > 0.0F) {
            j0 parameters = new j0(speed, 1.0F, false);
            exo.z();
            z impl = exo.c_3;
            if (!impl.s.equals(parameters)) {
                impl.r++;
                impl.s = parameters;
                impl.f.g.b(4, parameters).sendToTarget();
                impl.j(new com.google.android.exoplayer2.m(parameters));
            }
        }
    }

    @Override
    public void m0(com.google.android.exoplayer2.analytics.c.a eventTime, boolean playWhenReady, int playbackState) {
        com.google.android.exoplayer2.analytics.b.y(this, eventTime, playWhenReady, playbackState);
    }

    /**
     * Adds transferred bytes to the speed monitor and drives the byte-based part of buffered
     * progress.
     */
    @Override
    public void m1(com.google.android.exoplayer2.analytics.c.a eventTime, com.google.android.exoplayer2.upstream.o dataSource,
            com.google.android.exoplayer2.upstream.q dataSpec, boolean isNetwork, int bytesTransferred) {
        com.galrifen.bpl.local.exo.d monitor = netSpeedMonitor;
        if (monitor != null) {
            monitor.c += (long) bytesTransferred;
        }
        com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            long loaded = progressHandler.e + bytesTransferred;
            progressHandler.e = loaded;
            long target = progressHandler.f;
            if (target > 0L) {
                // the loaded bytes fill the first 80% of the progress
                if (loaded <= target) {
                    // For example, with f = 10,000,000 and 5,000,000 bytes loaded the value is 5e6
                    // × 0.8 × 100 / 1e7 = 40. Once loaded passes f, the value is pinned at 80 and
                    // f is set to 0, which stops this scaling for later transfers.
                    progressHandler.i(loaded * 0.8F * 100.0F / target);
                } else {
                    progressHandler.i(80.0F);
                    progressHandler.f = 0L;
                }
            }
        }
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.f0(isNetwork, bytesTransferred);
                }
            }
        }
    }

    @Override
    public void mimeTypeUnSupport(String mimeType) {
        com.galrifen.bpl.utils.c.a(TAG, "mimeTypeUnSupport");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.mimeTypeUnSupport(mimeType);
                }
            }
        }
    }

    @Override
    public void n(Exception exception) {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.n(exception);
                }
            }
        }
    }

    @Override
    public void n0(com.google.android.exoplayer2.analytics.c.a eventTime, int value) {
        com.google.android.exoplayer2.analytics.b.b(this, eventTime, value);
    }

    @Override
    public boolean n1() {
        return com.galrifen.bpl.common.a.i(this);
    }

    @Override
    public void o(String value) {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.o(value);
                }
            }
        }
    }

    @Override
    public void o0(com.google.android.exoplayer2.analytics.c.a eventTime) {
        com.google.android.exoplayer2.analytics.b.t(this, eventTime);
    }

    @Override
    public void o1(com.google.android.exoplayer2.analytics.c.a eventTime, boolean value) {
        com.google.android.exoplayer2.analytics.b.m(this, eventTime, value);
    }

    @Override
    public void onAudioSessionId(int audioSessionId) {
        com.galrifen.bpl.local.c.a listener = this.audioSessionListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$b) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.onAudioSessionId(audioSessionId);
                }
            }
        }
    }

    @Override
    public void onBufferedProgress(float progress) {
        com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            // kernel progress fills the remaining range after 80%
            if (!progressHandler.g && progressHandler.h && progressHandler.d >= 80.0F && progress < 100.0F) {
                // For example, kernel progress 50 becomes 50 × 0.2 + 80 = 90, while 100 is passed
                // unscaled. The mapping applies only after the byte progress has reached 80, with
                // g false and h true.
                progress = progress * 0.19999999F + 80.0F;
                com.galrifen.bpl.utils.c.b("QT_KernelBufferedProgressHandler", "bufferedProgress progress=" + progress);
            }
            progressHandler.i(progress);
        } else {
            // Without a progress handler, the raw value goes to the buffering listener, truncated
            // to an int.
            com.galrifen.bpl.local.PlayerApi.OnBufferingListener listener = bufferingListener;
            if (listener != null) {
                listener.f(this, (int) progress);
            }
        }
    }

    /**
     * Null or empty lists are ignored, so clearing the cues never reaches the host. infoListener
     * is cast without a null check and must be set before any cues arrive.
     */
    @Override
    public void onCues(List<com.google.android.exoplayer2.text.a> list) {
        if (list != null && !list.isEmpty()) {
            ArrayList<com.galrifen.bpl.subtitle.d> cues = new ArrayList<>();
            for (com.google.android.exoplayer2.text.a cue : list) {
                cues.add(new com.galrifen.bpl.subtitle.d(cue.a_10, cue.b, cue.c, cue.d, cue.e, cue.f, cue.g, cue.h, cue.m, cue.n,
                        cue.i, cue.j, cue.k, cue.l));
            }
            com.galrifen.bpl.StateProvider core = ((h$l) infoListener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.onSubtitleCues(cues);
                }
            }
        }
    }

    @Override
    public void onDisableAudio(String reason) {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.onDisableAudio(reason);
                }
            }
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        k0.b(this, isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {}

    @Override
    public void onPlaybackParametersChanged(j0 playbackParameters) {
        com.galrifen.bpl.utils.c.a(TAG, "onPlaybackParametersChanged pitch=" + playbackParameters.b);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        k0.d(this, reason);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        com.galrifen.bpl.PlayerMarker host = this.params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            // Errors that arrive while the core reports state 6 are dropped before any progress or
            // seek state is touched.
            if ((core != null ? core.getCurrState() : -1) == 6) {
                return;
            }
        }
        com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            progressHandler.e();
        }
        com.android.tools.r8.a.f1(com.android.tools.r8.a.t0("onPlayerError mSeekHandler SeekState=").append(this.seekState.a)
                .append("--LastPosition="), this.seekState.b, TAG);
        com.galrifen.bpl.local.k state = this.seekState;
        // an error while seeking falls back to the last position
        if (state.a == 1) {
            long lastPosition = state.b;
            // A negative b means the fallback was already used, so the error is reported normally.
            // Otherwise the player returns to b and the error is swallowed, and a and b are reset
            // so the next error is not absorbed a second time.
            if (lastPosition >= 0L) {
                exoPlayer.e(lastPosition);
                com.galrifen.bpl.local.k resetState = this.seekState;
                resetState.a = 0;
                resetState.b = -1;
                return;
            }
        }
        // extra starts as error.b, which the log labels rendererIndex. Only an
        // HttpDataSource.InvalidResponseCodeException replaces it with the response code. Type 3,
        // and any type not handled below, leaves the message empty; that matches no prefix and
        // yields 99999.
        int type = error.a_10;
        int extra = error.b;
        String message;
        if (type != 0) {
            Throwable cause;
            if (type != 1) {
                if (type == 2) {
                    message = "unexpected exception!";
                    // If f is not a RuntimeException, the exception is caught and the fixed text
                    // "unexpected exception!" remains, which also maps to 99999.
                    try {
                        cn.bingoogolapple.qrcode.core.a.q(type == 2);
                        message = com.galrifen.bpl.utils.c.e((RuntimeException) error.f);
                    } catch (Exception ignored) {}
                } else if (type != 4) {
                    if (type != 5) {
                        message = "";
                    } else {
                        error.e().printStackTrace();
                        cause = error.e();
                        message = com.galrifen.bpl.utils.c.e(cause);
                    }
                } else {
                    error.c().printStackTrace();
                    cause = error.c();
                    message = com.galrifen.bpl.utils.c.e(cause);
                }
            } else {
                cn.bingoogolapple.qrcode.core.a.q(type == 1);
                ((Exception) error.f).printStackTrace();
                cn.bingoogolapple.qrcode.core.a.q(error.a_10 == 1);
                cause = (Exception) error.f;
                message = com.galrifen.bpl.utils.c.e(cause);
            }
        } else {
            error.d().printStackTrace();
            message = com.galrifen.bpl.utils.c.e(error.d());
            if (error.d() instanceof HttpDataSource.InvalidResponseCodeException) {
                extra = ((HttpDataSource.InvalidResponseCodeException) error.d()).a_10;
            }
        }
        int errorCode;
        // The code comes from the first prefix that matches the text built by c.e, so order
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
            errorCode = 99999;
        }
        // errorListener is cast without a null check, so it must be set through H0 before any
        // player error can arrive.
        com.galrifen.bpl.utils.c.b(TAG, "onPlayerError type=" + error.a_10 + ", rendererIndex=" + error.b + ", extra=" + extra
                + ", errCode=" + errorCode + ", msg=" + message);
        ((h$h) errorListener).a(this, type, extra, message, errorCode);
    }

    /**
     * State 2 reports 701 (buffering start) and state 3 reports 702 (buffering end), both with the
     * current buffer percentage. State 4 reports completion through the core's h(). Any other
     * state is ignored. completionListener is cast without a null check.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        com.galrifen.bpl.utils.c.a(TAG,
                "onPlayerStateChanged playWhenReady=" + playWhenReady + ", playbackState=" + playbackState);
        int bufferPercentage;
        String message;
        if (playbackState != 2) {
            if (playbackState != 3) {
                if (playbackState != 4) {
                    return;
                }
                com.galrifen.bpl.StateProvider core = ((h$g) completionListener).this$0.s;
                if (core != null) {
                    ((MediaPlayerCore) core).h();
                }
                return;
            }
            bufferPercentage = exoPlayer.c();
            com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
            if (progressHandler != null) {
                progressHandler.a();
            }
            com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
            if (listener != null) {
                ((h$l) listener).a(this, 702, bufferPercentage);
            }
            message = "onPlayerStateChanged BUFFERING_END bufferPercentage=";
        } else {
            bufferPercentage = exoPlayer.c();
            com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
            if (progressHandler != null) {
                progressHandler.b();
            }
            com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
            if (listener != null) {
                ((h$l) listener).a(this, 701, bufferPercentage);
            }
            message = "onPlayerStateChanged BUFFERING_START bufferPercentage=";
        }
        com.galrifen.bpl.utils.c.a(TAG, message + bufferPercentage);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        k0.f(this, reason);
    }

    @Override
    public void onPrepared() {
        com.galrifen.bpl.utils.c.f(TAG, "onPrepared");
        com.galrifen.bpl.local.PlayerApi.OnPreparedListener listener = this.preparedListener;
        if (listener != null) {
            ((com.galrifen.bpl.local.h.n) listener).a(this);
        }
    }

    /**
     * If the info listener does not consume event 3 (a() returns false) and a video format exists,
     * resumeExtractors runs. This method always completes a pending seek through updateSeekState.
     */
    @Override
    public void onRenderedFirstFrame() {
        com.galrifen.bpl.utils.c.f(TAG, "onRenderedFirstFrame");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null && !((h$l) listener).a(this, 3, 0)) {
            t0 exo = this.exoPlayer;
            if (exo != null && exo.q != null) {
                resumeExtractors();
            }
        }
        // y() also sets this flag, so a track chosen before the first frame is not overridden by
        // "00".
        if (!audioTrackSelected) {
            trackManager.f("00");
            audioTrackSelected = true;
        }
        updateSeekState();
        com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            com.galrifen.bpl.utils.c.a("QT_KernelBufferedProgressHandler", "renderedFirstFrame mLastProgress=" + progressHandler.d);
        }
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        k0.g(this, repeatMode);
    }

    @Override
    public void onSeekProcessed() {
        k0.h(this);
    }

    @Override
    public void onTimelineChanged(v0 timeline, int reason) {
        k0.i(this, timeline, reason);
    }

    @Override
    public void onTimelineChanged(v0 timeline, Object manifest, int reason) {
        k0.j(this, timeline, manifest, reason);
    }

    /**
     * The host is told only when trackManager.a() holds. params.playerType takes the value of z0(), and
     * changed reports whether it moved. The config A of h is also synced from its player l.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.g trackSelections) {
        com.galrifen.bpl.utils.c.a(TAG, "onTracksChanged");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null && trackManager.a()) {
            boolean isAuto = trackManager.b();
            com.galrifen.bpl.data.MediaGroup tracks = trackManager.c();
            int renderType = getSelectedTrack();
            boolean changed;
            if (params.playerType != renderType) {
                params.playerType = renderType;
                changed = true;
            } else {
                changed = false;
            }
            h$l infoCallback = (h$l) infoListener;
            com.galrifen.bpl.utils.c.f("QT_NativeMediaPlayer", "onTracksChanged");
            com.galrifen.bpl.local.h nativePlayer = infoCallback.this$0;
            com.galrifen.bpl.local.g config = nativePlayer.A;
            if (config != null) {
                com.galrifen.bpl.local.c player = nativePlayer.l;
                if (player != null) {
                    int playerRenderType = player.z0();
                    if (config.a_10 != playerRenderType) {
                        config.a_10 = playerRenderType;
                    }
                }
            }
            com.galrifen.bpl.StateProvider core = infoCallback.this$0.s;
            if (core != null) {
                MediaPlayerCore mediaPlayerCore = (MediaPlayerCore) core;
                com.galrifen.bpl.utils.c.a("QT_MediaPlayerCore", "onTracksChanged");
                com.galrifen.bpl.c callback = mediaPlayerCore.f;
                if (callback != null) {
                    callback.i0(isAuto, tracks, changed);
                }
            }
        }
        // Independently of the host, every mp4 extractor of currentSource receives the track
        // manager's current e() and d().
        s source = currentSource;
        if (source != null && trackSelections != null) {
            com.google.android.exoplayer2.extractor.i[] extractors = source.c();
            if (extractors != null && extractors.length > 0) {
                for (com.google.android.exoplayer2.extractor.i extractor : extractors) {
                    if (extractor instanceof com.google.android.exoplayer2.extractor.mp4.m) {
                        extractor.h(trackManager.e(), trackManager.d());
                    }
                }
            }
        }
    }

    /**
     * videoSizeListener is cast without a null check and must be set through r0 first.
     */
    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        com.galrifen.bpl.utils.c.a(TAG,
                "onVideoSizeChanged width=" + width + ", height=" + height
                + ", unAppliedRotationDegrees=" + unappliedRotationDegrees + ", pixelWidthHeightRatio=" + pixelWidthHeightRatio);
        ((h$f) videoSizeListener).a(this, width, height, unappliedRotationDegrees);
    }

    @Override
    public int getPlaybackState() {
        com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            return (int) progressHandler.d;
        }
        return 0;
    }

    /**
     * Registers exo.e as a holder callback. The holder's surface becomes the output only when it
     * is valid; otherwise the output is cleared and the size set to 0x0.
     */
    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        com.galrifen.bpl.utils.c.a(TAG, "setDisplay");
        t0 exo = this.exoPlayer;
        exo.v(1);
        exo.z();
        exo.o();
        if (holder != null) {
            exo.g();
        }
        exo.u_2 = holder;
        if (holder != null) {
            holder.addCallback(exo.e);
            Surface holderSurface = holder.getSurface();
            if (holderSurface != null && holderSurface.isValid()) {
                exo.w(holderSurface, false, holder, null);
                Rect surfaceFrame = holder.getSurfaceFrame();
                exo.k(surfaceFrame.width(), surfaceFrame.height());
                exo.m(surfaceFrame.width(), surfaceFrame.height());
            } else {
                exo.w(null, false, null, null);
                exo.k(0, 0);
            }
        } else {
            exo.w(null, false, null, null);
            exo.k(0, 0);
        }
        // Kept even when invalid; A1 checks isValid() before copying from it.
        surface = holder != null ? holder.getSurface() : null;
    }

    @Override
    public void p1(com.google.android.exoplayer2.audio.l audioAttributes) {
        com.google.android.exoplayer2.audio.n.a(this, audioAttributes);
    }

    @Override
    public void pause() {
        com.galrifen.bpl.utils.c.a(TAG, "pause");
        exoPlayer.r(false);
    }

    @Override
    public void q(int first, int second) {
        com.galrifen.bpl.common.a.f(this, first, second);
    }

    @Override
    public void q0(com.google.android.exoplayer2.analytics.c.a eventTime, int width, int height) {
        com.google.android.exoplayer2.analytics.b.G(this, eventTime, width, height);
    }

    @Override
    public void q1(com.galrifen.bpl.local.c.d listener) {
        dataSourceListener = listener;
    }

    /**
     * Effect count of the first text renderer; 0 when there is none.
     */
    @Override
    public long r() {
        t0 exo = this.exoPlayer;
        long effectNum = 0L;
        if (exo != null) {
            for (o0 renderer : exo.b) {
                if (renderer.getTrackType() == 3) {
                    return renderer.getEffectNum();
                }
            }
            return effectNum;
        }
        return effectNum;
    }

    @Override
    public void setOnVideoSizeListener(com.galrifen.bpl.local.PlayerApi.OnVideoSizeListener listener) {
        videoSizeListener = listener;
    }

    /**
     * Same guards and locking as F0; the result is the raw list returned by loadTrack.
     */
    @Override
    public List<TrackMetadata> r1() throws Exception {
        com.galrifen.bpl.local.exo.i demuxer = ffmpegDemuxer;
        List tracks = null;
        if (demuxer != null) {
            synchronized (demuxer) {
                FFmpegExtractorInvoke invoke = demuxer.e;
                if (invoke != null) {
                    int state = demuxer.a_10;
                    if (state == 5 || state == 2) {
                        tracks = (List) invoke.c_3.getDeclaredMethod("loadTrack").invoke(invoke.d);
                    }
                }
            }
        }
        return tracks;
    }

    /**
     * Shutdown order is the demuxer, then the progress handler, then speed sampling, then the
     * player, and last the static log listener slot. ffmpegDemuxer is released but not set to null
     * here, while F1 sets it to null.
     */
    @Override
    public void release() {
        com.galrifen.bpl.utils.c.f(TAG, "release");
        com.galrifen.bpl.local.exo.i demuxer = ffmpegDemuxer;
        if (demuxer != null) {
            demuxer.b();
        }
        com.galrifen.bpl.buffer.a progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            progressHandler.f();
        }
        com.galrifen.bpl.local.exo.d monitor = netSpeedMonitor;
        if (monitor != null) {
            monitor.d = false;
            monitor.a.removeCallbacks(monitor.f);
        }
        exoPlayer.n();
        WeakReference<com.galrifen.bpl.common.listener.a> logListener = com.google.android.exoplayer2.util.l.b;
        if (logListener != null) {
            logListener.clear();
            com.google.android.exoplayer2.util.l.b = null;
        }
    }

    /**
     * Stops playback and detaches exo.B. mediaSource in this class is kept, so a following P0
     * prepares the same source again. Queued cues are cleared as well.
     */
    @Override
    public void reset() {
        t0 exo = this.exoPlayer;
        exo.z();
        z impl = exo.c_3;
        i0 playbackInfo = impl.g(true, true, true, 1);
        impl.o++;
        com.google.android.exoplayer2.a0 internal = impl.f;
        com.google.android.exoplayer2.util.l.f("ExoPlayerImplInternal", "stop");
        internal.g.a(6, 1, 0).sendToTarget();
        impl.n(playbackInfo, false, 4, 1, false);
        com.google.android.exoplayer2.source.w source = exo.B;
        if (source != null) {
            source.g(exo.m_2);
            exo.m_2.F();
            exo.B = null;
        }
        exo.o.a(true);
        exo.C = Collections.emptyList();
    }

    @Override
    public boolean s() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null && callback.s()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Audio counterpart of onRenderedFirstFrame. resumeExtractors runs only for audio-only
     * playback (audio format set, no video format) when event 4 is not consumed. The seek
     * completes here only if seekOnAudioFirstFrame is set; otherwise it waits for a video frame.
     */
    @Override
    public void s0() {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null && !((h$l) listener).a(this, 4, 0)) {
            t0 exo = this.exoPlayer;
            if (exo != null && exo.r != null && exo.q == null) {
                resumeExtractors();
            }
        }
        if (seekOnAudioFirstFrame) {
            com.galrifen.bpl.utils.c.f(TAG, "onAudioRenderFirstFrame...");
            updateSeekState();
        }
    }

    @Override
    public int s1() {
        return com.galrifen.bpl.common.a.m(this);
    }

    /**
     * seekTo and v differ only in the s0 value applied before seekInternal.
     */
    @Override
    public void seekTo(int msec) {
        com.galrifen.bpl.utils.c.a(TAG, "seekTo mSeekHandler msec=" + msec + "--CurrentPosition=" + getCurrentPosition());
        exoPlayer.t(s0.c);
        seekInternal(msec);
    }

    /**
     * Unmute restores the volume saved at the last mute, or 1.0 when that value was not above 0.
     * For example, muting twice saves 0 the second time, so unmuting gives 1.0 rather than the
     * original volume.
     */
    @Override
    public void setMute(boolean mute) {
        t0 exo = this.exoPlayer;
        if (exo != null) {
            if (mute) {
                this.savedVolume = exo.A;
                exo.x(0.0F);
            } else {
                float volume = this.savedVolume;
                exo.x(!(volume > 0.0F) ? 1.0F : volume);
            }
        }
    }

    /**
     * A null listener is ignored, so this method cannot detach one. The listener goes to the first
     * renderer that is a y in state 2 or with e_3 set, or a b0 in state 2 or past its first frame.
     * If no renderer qualifies, nothing is attached.
     */
    @Override
    public void setOnPcmDataListener(com.galrifen.bpl.common.listener.OnStatusListener listener) {
        if (listener != null) {
            t0 exo = this.exoPlayer;
            if (exo != null) {
                o0[] renderers = exo.b;
                if (renderers != null && renderers.length != 0) {
                    for (o0 renderer : renderers) {
                        if (renderer instanceof com.google.android.exoplayer2.audio.y
                                ? renderer.getState() == 2 || ((com.google.android.exoplayer2.audio.y) renderer).e_3
                                : renderer instanceof b0 && (renderer.getState() == 2 || ((b0) renderer).isRenderedFirstFrame())) {
                            renderer.setOnPcmDataListener(listener);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * Replaces the view's SurfaceTextureListener with the player's own. If the texture is already
     * available, a new Surface over it becomes the output and the sizes are taken from the view;
     * otherwise the output is cleared. The surface field read by A1 is not updated here.
     */
    @Override
    public void setVideoTextureView(TextureView textureView) {
        com.galrifen.bpl.utils.c.a(TAG, "setVideoTextureView textureView=" + textureView);
        this.textureView = textureView;
        t0 exo = this.exoPlayer;
        exo.v(1);
        exo.z();
        exo.o();
        if (textureView != null) {
            exo.g();
        }
        exo.v = textureView;
        if (textureView != null) {
            if (textureView.getSurfaceTextureListener() != null) {
                com.google.android.exoplayer2.util.l.g("SimpleExoPlayer", "Replacing existing SurfaceTextureListener.");
            }
            textureView.setSurfaceTextureListener(exo.e);
            SurfaceTexture surfaceTexture;
            if (textureView.isAvailable()) {
                surfaceTexture = textureView.getSurfaceTexture();
            } else {
                surfaceTexture = null;
            }
            exo.F = surfaceTexture;
            if (surfaceTexture != null) {
                exo.w(new Surface(exo.F), true, null, exo.F);
                exo.k(textureView.getWidth(), textureView.getHeight());
                exo.m(textureView.getWidth(), textureView.getHeight());
                return;
            }
        }
        exo.w(null, true, null, null);
        exo.k(0, 0);
    }

    @Override
    public void start() {
        com.galrifen.bpl.utils.c.a(TAG, "start");
        exoPlayer.r(true);
    }

    @Override
    public boolean t() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null && callback.t()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void t0() {
        com.galrifen.bpl.utils.c.a(TAG, "onSurfaceCreated");
        ((h$a) surfaceListener).this$0.a();
    }

    /**
     * Sent as message 5 to every audio renderer; no other renderer is told.
     */
    @Override
    public void setPlaybackRate(int type, float value) {
        t0 exo = this.exoPlayer;
        if (exo != null) {
            com.google.android.exoplayer2.audio.t audioParams = new com.google.android.exoplayer2.audio.t(type, value);
            exo.z();
            for (o0 renderer : exo.b) {
                if (renderer.getTrackType() == 1) {
                    m0 message = exo.c_3.f(renderer);
                    message.f(5);
                    cn.bingoogolapple.qrcode.core.a.q(!message.h);
                    message.e = audioParams;
                    message.d();
                }
            }
        }
    }

    @Override
    public void u(String tag, String message) {
        com.galrifen.bpl.utils.c.b(tag, message);
    }

    @Override
    public void u0(com.google.android.exoplayer2.analytics.c.a eventTime, int value, long elapsed) {
        com.google.android.exoplayer2.analytics.b.l(this, eventTime, value, elapsed);
    }

    @Override
    public void u1(com.google.android.exoplayer2.analytics.c.a eventTime, Surface surface) {
        com.google.android.exoplayer2.analytics.b.C(this, eventTime, surface);
    }

    @Override
    public void selectTrack(int msec) {
        com.galrifen.bpl.utils.c.a(TAG, "fastSeekTo msec=" + msec + "--CurrentPosition=" + getCurrentPosition());
        exoPlayer.t(s0.d);
        seekInternal(msec);
    }

    @Override
    public void v0(com.google.android.exoplayer2.analytics.c.a eventTime) {
        com.google.android.exoplayer2.analytics.b.s(this, eventTime);
    }

    /**
     * Speed sampling starts at the first network transfer and repeats every second. monitor.d
     * stays set until release() clears it, so later transfers do not reschedule it.
     */
    @Override
    public void v1(com.google.android.exoplayer2.analytics.c.a eventTime, com.google.android.exoplayer2.upstream.o dataSource,
            com.google.android.exoplayer2.upstream.q dataSpec, boolean isNetwork) {
        if (exoPlayer.getPlaybackState() == 2) {
            com.galrifen.bpl.utils.c.a(TAG, "onTransferStart isNetwork=" + isNetwork);
        }
        com.galrifen.bpl.local.exo.d monitor = netSpeedMonitor;
        if (monitor != null && isNetwork) {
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
            if (dataSource != null) {
                scheme = dataSource.getScheme();
            } else {
                scheme = "";
            }
            h$l infoCallback = (h$l) listener;
            com.galrifen.bpl.utils.c.f("QT_NativeMediaPlayer", "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
            com.galrifen.bpl.StateProvider core = infoCallback.this$0.s;
            if (core != null) {
                MediaPlayerCore mediaPlayerCore = (MediaPlayerCore) core;
                com.galrifen.bpl.utils.c.a("QT_MediaPlayerCore", "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
                com.galrifen.bpl.c callback = mediaPlayerCore.f;
                if (callback != null) {
                    callback.a0(isNetwork, scheme);
                }
            }
        }
    }

    @Override
    public void w(long first, long second, long third, long fourth, int type) {
        com.galrifen.bpl.utils.c.a(TAG, "onDecodeIniton");
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.w(first, second, third, fourth, type);
                }
            }
        }
    }

    @Override
    public void setOnCompletionListener(com.galrifen.bpl.local.PlayerApi.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void w1() {
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.u0();
                }
            }
        }
    }

    @Override
    public void x(String tag, String message) {
        com.galrifen.bpl.utils.c.a(tag, message);
    }

    @Override
    public void x0(com.google.android.exoplayer2.analytics.c.a eventTime, int value) {
        com.google.android.exoplayer2.analytics.b.H(this, eventTime, value);
    }

    @Override
    public void x1(com.google.android.exoplayer2.analytics.c.a eventTime, com.google.android.exoplayer2.upstream.o dataSource,
            com.google.android.exoplayer2.upstream.q dataSpec, boolean isNetwork) {
        com.galrifen.bpl.utils.c.a(TAG, "onTransferEnd isNetwork=" + isNetwork);
        com.galrifen.bpl.local.PlayerApi.OnInfoListener listener = infoListener;
        if (listener != null) {
            com.galrifen.bpl.StateProvider core = ((h$l) listener).this$0.s;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null) {
                    callback.t0(isNetwork);
                }
            }
        }
    }

    /**
     * Setting the flag first stops the "00" default at the first frame from replacing this choice.
     */
    @Override
    public boolean isTrackSelected(String trackId) {
        audioTrackSelected = true;
        return trackManager.f(trackId);
    }

    @Override
    public void y0(com.google.android.exoplayer2.analytics.c.a eventTime, x.b loadInfo, x.c mediaLoadData) {
        com.google.android.exoplayer2.analytics.b.q(this, eventTime, loadInfo, mediaLoadData);
    }

    @Override
    public boolean y1(String value) {
        return com.galrifen.bpl.common.a.g(this, value);
    }

    @Override
    public boolean z() {
        com.galrifen.bpl.PlayerMarker host = params.listener;
        if (host != null) {
            com.galrifen.bpl.StateProvider core = ((com.galrifen.bpl.local.NativeMediaPlayer) host).mPlayerCore;
            if (core != null) {
                com.galrifen.bpl.c callback = ((MediaPlayerCore) core).f;
                if (callback != null && callback.z()) {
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
        com.google.android.exoplayer2.v videoInfo = exoPlayer.j();
        return videoInfo == null ? params.playerType : 17 == videoInfo.c ? 1004 : 1008;
    }

    @Override
    public void z1(com.google.android.exoplayer2.analytics.c.a eventTime, int trackType, com.google.android.exoplayer2.decoder.e counters) {
        com.google.android.exoplayer2.analytics.b.g(this, eventTime, trackType, counters);
    }
}
