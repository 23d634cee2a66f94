/*
 * Adapts android.media.MediaPlayer to the PlayerApi interface and relays player callbacks to a
 * MediaPlayerCore, which it reaches by casting the registered listeners or params.listener.
 * Preparation runs through setAutoPlay, which calls prepareAsync and raises a buffering start.
 * onPrepared and the info callback later raise the buffering end, both to infoListener and to the
 * optional BufferedProgressHandler. Rendering targets live in surface, surfaceTexture and
 * textureView, which setVideoTextureView, the TextureView callbacks, stopPlayback and release all
 * share. The first positive audio session id is written to the static ForkAudioSink.U for later
 * instances, and after prepare a SystemInfoTask gathers track details on another thread.
 */
package com.galrifen.bpl.local.system;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.ForkAudioSink;
import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.PlayerMarker;
import com.galrifen.bpl.StateProvider;
import com.galrifen.bpl.buffer.BufferedProgressHandler;
import com.galrifen.bpl.common.listener.OnStatusListener;
import com.galrifen.bpl.common.task.NormalTaskRunner;
import com.galrifen.bpl.common.task.NormalTask;
import com.galrifen.bpl.common.task.TaskExecutors;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.bpl.local.NativeMediaPlayer;
import com.galrifen.bpl.local.NativeMediaPlayer.NativeAudioSessionListener;
import com.galrifen.bpl.local.NativeMediaPlayer.NativeCompletionListener;
import com.galrifen.bpl.local.NativeMediaPlayer.NativeInfoListener;
import com.galrifen.bpl.local.NativeMediaPlayer.NativeSeekListener;
import com.galrifen.bpl.local.PlayerApi;
import com.galrifen.bpl.local.PlayerHelper;
import com.galrifen.bpl.local.PlayerOptions;
import com.galrifen.bpl.local.TrackInfo;
import com.galrifen.bpl.utils.LanguageUtils;
import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.library.encrypt.decryption.EncryptedMediaDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SystemMediaPlayer implements PlayerApi, TextureView.SurfaceTextureListener {

    public MediaPlayer mediaPlayer;

    /**
     * Surface currently handed to the MediaPlayer. Each replacement is set on the player before
     * the old one is released, and release() frees the last one and nulls the field.
     */
    public Surface surface;

    /**
     * Last size reported by onVideoSizeChanged, together with videoHeight below; both stay 0 until
     * the first report arrives.
     */
    public int videoWidth;

    public int videoHeight;

    /**
     * Set only when setVideoTextureView succeeds. onSurfaceTextureAvailable needs it to point the
     * view back at a kept texture.
     */
    public TextureView textureView;

    /**
     * Texture kept across view detach and reattach. onSurfaceTextureDestroyed returns false, so
     * the view does not free it, and it stays valid until stopPlayback releases and clears it.
     */
    public SurfaceTexture surfaceTexture;

    /**
     * Built only when the options enable looping. Every use is null-checked, so without it
     * buffering progress is simply not tracked.
     */
    public BufferedProgressHandler bufferManager;

    public PlayerOptions.PlayerOptionsImpl params;

    /**
     * Open handle on an encrypted source file that EncryptedMediaDataSource reads during playback.
     * release() closes it quietly; it stays null for plain URI sources.
     */
    public RandomAccessFile dataFile;

    /**
     * Must be a NativeAudioSessionListener, because onPrepared casts it to reach the core.
     */
    public PlayerApi.OnStrategyListener audioSessionListener;

    /**
     * Same object that setOnInfoListener wraps. setAutoPlay and the prepare callback raise
     * synthetic buffering events through it, and the thumbnail task casts it to
     * NativeInfoListener.
     */
    public PlayerApi.OnInfoListener infoListener;

    /**
     * Last percentage from onBufferingUpdate, 0 to 100. reset() sets it back to 0.
     */
    public int bufferPercent;

    public TrackInfo mediaInfo;

    /**
     * Stays true until the first BUFFERING_START info. Nothing here sets it back, so after one
     * stall onPrepared may leave the buffering-end signal to the info callback.
     */
    public boolean notBuffering = true;

    /**
     * Throws IllegalArgumentException for any other PlayerOptions type before the MediaPlayer is
     * created, so a failed construction never allocates a native player.
     */
    public SystemMediaPlayer(PlayerOptions params) {
        if (params instanceof PlayerOptions.PlayerOptionsImpl) {
            this.params = (PlayerOptions.PlayerOptionsImpl) params;
        } else {
            throw new IllegalArgumentException("This params must instanceof PlayerCoreParamsImpl!");
        }
        mediaPlayer = new MediaPlayer();
        // onPrepared below writes the first positive session id into ForkAudioSink.U, so
        // players built after that reuse it; zero means none has been recorded yet.
        if (ForkAudioSink.U > 0) {
            mediaPlayer.setAudioSessionId(ForkAudioSink.U);
        }

        // Wraps the same MediaPlayer, so track queries read the player this class drives.
        mediaInfo = new PlayerTrackSelector(mediaPlayer);

        if (this.params.looping) {
            bufferManager = new BufferedProgressHandler(this, this.params.handler);
        }
    }

    /**
     * Decodes a frame at msec on TaskExecutors.executor and hands the Bitmap to the core's
     * onFrameReady. The call returns before decoding finishes.
     */
    @Override
    public void setSourceAt(String filePath, long msec) {
        NormalTask thumbnailTask = new NormalTask() {
            @Override
            public void run() {
                Bitmap bitmap = LanguageUtils.getThumbnail(filePath, msec, params.context, null);
                if (infoListener != null) {
                    // Precondition: infoListener must be a NativeInfoListener whose core is a
                    // MediaPlayerCore, otherwise the cast throws ClassCastException on the
                    // executor thread.
                    StateProvider stateProvider = ((NativeInfoListener)infoListener).getMPlayerCore();
                    if (stateProvider != null) {
                        com.galrifen.bpl.PlayerListener listener = ((MediaPlayerCore)stateProvider).playerCallback;
                        if (listener != null) {
                            listener.onFrameReady(bitmap);
                        }
                    }
                }

            }
        };
        HandlerThread handlerThread = NormalTaskRunner.normalThread;
        TaskExecutors.executor.execute(thumbnailTask);
    }

    @Override
    public TrackFormat getAudioInfo(){
        return PlayerHelper.getCurrentMediaInfo(this);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        PlayerHelper.attachSurface(this, holder);
    }

    @Override
    public void setLooping(boolean loop) {
        if (mediaPlayer != null)
            mediaPlayer.setScreenOnWhilePlaying(loop);
    }

    /**
     * Only the first URI is used. A null array is ignored, while an empty array throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void setDataSources(Uri[] uris, Map<String, String> map) throws Exception {
        if (uris == null) {
            return;
        }
        String videoPath = uris[0].getPath();
        // MediaDataSource needs API 23, so the decrypting path is taken only from there on, and
        // only for an existing local file when encryptIndex is set. Every other case goes to the
        // plain URI path with the headers in map.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(videoPath)
                && new File(videoPath).exists() && params.encryptIndex != null) {
            MediaLog.debug("QT_SystemMediaPlayer", "encrypt video, use decryptMediaSource filePath=" + videoPath);
            // The file is kept in dataFile instead of being closed here, because the data source
            // reads from it until release().
            dataFile = new RandomAccessFile(videoPath, "r");
            EncryptedMediaDataSource dataSource = new EncryptedMediaDataSource(params.encryptIndex, dataFile);
            mediaPlayer.setDataSource(dataSource);
        } else {
            if (mediaPlayer != null) {
                mediaPlayer.setDataSource(params.context, uris[0], map);
            }
        }
    }

    @Override
    public void prepareAsync() {

    }

    @Override
    public void setDisplaySize(SurfaceHolder holder, int width, int height) {
        PlayerHelper.setSurfaceSize(this, holder, width, height);
    }

    @Override
    public MediaGroup getTrackInfo() {
        // The constructor always sets mediaInfo, so this returns null only if the public field has
        // been cleared since.
        if (mediaInfo == null) {
            return null;
        } else {
            return mediaInfo.getMediaInfo();
        }
    }

    @Override
    public boolean isPrepared() {
        return PlayerHelper.isLooping(this);
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public void detachSurface(final SurfaceHolder holder) {
        PlayerHelper.detachSurface(this, holder);
    }

    @Override
    public String getThumbnailAt(long timestamp) {
        return PlayerHelper.getThumbnailPath(this, timestamp);
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    PlayerMarker marker = params.listener;
                    if (marker != null) {
                        // params.listener must be a NativeMediaPlayer for this cast.
                        StateProvider stateProvider = ((NativeMediaPlayer) marker).mPlayerCore;
                        // Errors reported while the core is in state 6 are swallowed.
                        if ((stateProvider != null ? stateProvider.getCurrState() : -1) == 6) {
                            return true;
                        }
                    }
                    // Polling stops before the listener runs, so no buffering progress is reported
                    // after an error.
                    if (bufferManager != null){
                        bufferManager.stopPolling();
                    }
                    // The error is forwarded with an empty message and code 100000. Without a
                    // listener this returns false, which per MediaPlayer's contract lets it go on
                    // to call its OnCompletionListener.
                    if (listener != null) {
                        return listener.onError(SystemMediaPlayer.this, what, extra, "", 100000);
                    } else {
                        return false;
                    }
                }
            });
        }
    }

    @Override
    public int getAudioSessionId() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return PlayerHelper.getVolumeLevel(this);
    }

    @Override
    public void setScreenOn(boolean screenOn) {
        if (mediaPlayer != null) {
            mediaPlayer.setLooping(screenOn);
        }
    }

    /**
     * Stores the listener in infoListener so other paths can raise synthetic buffering events
     * through it. It then wraps the listener so that buffering info also drives bufferManager
     * before the raw event is forwarded.
     */
    @Override
    public void setOnInfoListener(PlayerApi.OnInfoListener listener) {
        this.infoListener = listener;
        if (mediaPlayer != null) {
            mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    MediaLog.info("QT_SystemMediaPlayer", "onInfo what=" + what + "--extra=" + extra);
                    boolean ret = false;
                    if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_START)){
                        MediaLog.info("QT_SystemMediaPlayer", "BufferingStart currPos = " + getCurrentPosition());
                        if(bufferManager != null){
                            bufferManager.bufferingStart();
                        }
                        // Read by onPrepared to decide whether it should signal buffering end
                        // itself.
                        notBuffering = false;
                    } else if ((what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
                        MediaLog.info("QT_SystemMediaPlayer", "BufferingEnd");
                        if (bufferManager != null) {
                            bufferManager.bufferingEnd();
                        }
                    } else if(what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        MediaLog.info("QT_SystemMediaPlayer", "onRenderedFirstFrame");
                        if(bufferManager != null){
                            bufferManager.bufferingEnd();
                        }
                        // infoListener and listener are always the same object, because each call
                        // to this method sets both. A first-frame event therefore reaches it
                        // twice: first as BUFFERING_END with extra 0, then as
                        // VIDEO_RENDERING_START with the original extra.
                        if (infoListener != null) {
                            infoListener.onInfo(SystemMediaPlayer.this,MediaPlayer.MEDIA_INFO_BUFFERING_END,0);
                        }
                    }
                    if (listener != null) {
                        ret = listener.onInfo(SystemMediaPlayer.this, what, extra);
                    }
                    return ret;
                }
            });
        }
    }

    /**
     * Releases only the kept SurfaceTexture; the MediaPlayer is not stopped here. Clearing the
     * field makes the next onSurfaceTextureAvailable wrap the view's new texture instead of
     * restoring this one.
     */
    @Override
    public void stopPlayback() {
        MediaLog.debug("QT_SystemMediaPlayer", "releaseTexture");
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }

    @Override
    public boolean hasTrack(String trackInfo) {
        if (mediaInfo == null) {
            return false;
        } else {
            // Returns false when there is no selector, otherwise the selector's own answer for
            // trackInfo.
            return mediaInfo.isTrackAvailable(trackInfo);
        }
    }

    @Override
    public TrackFormat getVideoInfo() {
        return PlayerHelper.getMediaInfo(this);
    }

    @Override
    public void setOnTimedTextListener(PlayerApi.OnTimedTextListener listener) {

    }

    @Override
    public void enableMirror(boolean enable) {

    }

    @Override
    public List getAttachments() {
        return PlayerHelper.getTrackList(this);
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercent;
    }

    @Override
    public int getCurrentPosition() {
        // MediaPlayer reports milliseconds; without a player, position and duration both read as
        // 0.
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public int isSeekable() {
        return PlayerHelper.getRepeatMode(this);
    }

    @Override
    public int getVideoRotation() {
        return videoWidth;
    }

    @Override
    public void selectTrack(int audioSessionId) {
        PlayerHelper.setPlayerFlag(this, audioSessionId);
    }

    /**
     * Starts asynchronous preparation, so setDataSources must already have run, and reports
     * buffering start at once. onPrepared or the info callback reports the end later.
     */
    @Override
    public void setAutoPlay(boolean auto) {
        if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
        }
        if (infoListener != null) {
            infoListener.onInfo(this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
        }
        if (bufferManager != null) {
            bufferManager.bufferingStart();
        }
    }

    @Override
    public void setOnPreparedListenerCallback(final PlayerApi.OnPreparedListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    MediaLog.debug("QT_SystemMediaPlayer", "onPrepared");
                    // Buffering end is signalled here unless LanguageUtils.reportsFirstFrame(1001)
                    // is true and a BUFFERING_START has already been seen. In that case the info
                    // callback's BUFFERING_END or VIDEO_RENDERING_START branch closes the
                    // buffering instead.
                    if (!LanguageUtils.reportsFirstFrame(1001) || notBuffering) {
                        if (bufferManager != null) {
                            bufferManager.bufferingEnd();
                        }
                        if (infoListener != null) {
                            infoListener.onInfo(SystemMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                        }
                    }
                    if (listener != null) {
                        listener.onPrepared(SystemMediaPlayer.this);
                    }
                    if (audioSessionListener != null) {
                        // Only a positive id is recorded and passed to the core's
                        // onAudioSessionId.
                        if (mediaPlayer != null && mediaPlayer.getAudioSessionId() > 0) {
                            // Share the first valid session id with the audio sink.
                            if (ForkAudioSink.U == 0) {
                                ForkAudioSink.U = mediaPlayer.getAudioSessionId();
                            }
                            int audioSessionId = mediaPlayer.getAudioSessionId();
                            // Requires a NativeAudioSessionListener whose core is a
                            // MediaPlayerCore.
                            StateProvider stateProvider = ((NativeAudioSessionListener) audioSessionListener).getMPlayerCore();
                            if (stateProvider != null) {
                                com.galrifen.bpl.PlayerListener callback = ((MediaPlayerCore) stateProvider).playerCallback;
                                if (callback != null) {
                                    callback.onAudioSessionId(audioSessionId);
                                }
                            }
                        }
                    }
                    // On API 21 and up, track and subtitle data are gathered off the callback
                    // thread. A new single-thread executor is created for each prepare, and
                    // shutdown right after submit lets the queued task finish before the thread
                    // ends.
                    if (mediaInfo instanceof PlayerTrackSelector) {
                        PlayerTrackSelector selector = (PlayerTrackSelector) mediaInfo;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ExecutorService executor = Executors.newSingleThreadExecutor();
                            executor.submit(new SystemInfoTask(selector));
                            executor.shutdown();
                        }
                    }
                }
            });
        }
    }

    @Override
    public long getSeekPosition() {
        return PlayerHelper.getPositionMs(this);
    }

    @Override
    public boolean isHardwareDecoding() {
        return true;
    }

    /**
     * Only a positive value is applied as the playback speed, and zero or negative values leave
     * the parameters as they are. Below API 23 nothing happens, and exceptions from MediaPlayer,
     * such as an illegal state, are logged instead of thrown.
     */
    @Override
    public void setVolume(float speed){
        if (mediaPlayer != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            try {
                PlaybackParams playbackParams = mediaPlayer.getPlaybackParams();
                MediaLog.info("QT_SystemMediaPlayer", "setPlaySpeed" + "=" + speed);
                if (speed > 0) {
                    playbackParams.setSpeed(speed);
                    mediaPlayer.setPlaybackParams(playbackParams);
                }
            } catch (Exception ignored) {
                MediaLog.error("QT_SystemMediaPlayer", "setSpeed error=" + ignored.getMessage());
            }
        }
    }

    @Override
    public void setOnSeekCompleteListener(PlayerApi.OnSeekListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    if (listener != null) {
                        StateProvider mPlayerCore = ((NativeSeekListener)listener).getMPlayerCore();
                        if (mPlayerCore != null){
                            MediaPlayerCore core = (MediaPlayerCore) mPlayerCore;
                            MediaLog.info("QT_MediaPlayerCore", "onSeekComplete");
                            com.galrifen.bpl.PlayerListener callback = core.playerCallback;
                            if (callback != null) {
                                callback.onLoadStart();
                            }
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        MediaLog.debug("QT_SystemMediaPlayer", "onSurfaceTextureAvailable...");
        try {
            // A texture kept from an earlier attach wins: the view's new one is released and the
            // view is pointed back at the old texture, so the player keeps drawing into the same
            // buffer. Without a kept texture the new one is wrapped directly and kept.
            if (this.surfaceTexture != null) {
                // If any of these is missing, the kept texture stays and nothing is attached.
                if (textureView != null && mediaPlayer != null && surfaceTexture != null) {
                    surfaceTexture.release();
                    textureView.setSurfaceTexture(this.surfaceTexture);
                    // The new Surface is set on the player before the previous one is released, so
                    // the player never holds a freed Surface.
                    Surface _surface = new Surface(this.surfaceTexture);
                    mediaPlayer.setSurface(_surface);
                    if (surface != null) {
                        surface.release();
                    }
                    surface = _surface;
                }
            } else if (mediaPlayer != null && surfaceTexture != null) {
                Surface _surface = new Surface(surfaceTexture);
                mediaPlayer.setSurface(_surface);
                if (surface != null) {
                    surface.release();
                }
                surface = _surface;
                // Kept so that later attaches restore this texture and stopPlayback can free it.
                this.surfaceTexture = surfaceTexture;
            }
        } catch (Exception ignored) {
            MediaLog.error("QT_SystemMediaPlayer", "setSurface error=" + ignored.getMessage());
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        MediaLog.debug("QT_SystemMediaPlayer", "onSurfaceTextureDestroyed...");
        // Returning false tells TextureView not to release the texture, which keeps surfaceTexture
        // valid for the next attach.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public int getPlaybackState() {
        if (bufferManager != null) {
            // Reads bufferManager.progress truncated to int, and 0 when no buffer manager exists.
            return (int) bufferManager.progress;
        } else {
            return 0;
        }
    }

    @Override
    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        MediaLog.info("QT_SystemMediaPlayer", "setDisplay");
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
    }

    @Override
    public void pause() {
        MediaLog.info("QT_SystemMediaPlayer", "pause");
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void setOnSubtitleListener(PlayerApi.OnSubtitleListener listener) {
        PlayerHelper.setOnSubtitleListener(this, listener);
    }

    @Override
    public void setOnVideoSizeListener(final PlayerApi.OnVideoSizeListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
                    // The size is stored before the listener runs, so videoWidth and videoHeight
                    // already hold the new values inside it. The fourth argument is always 0.
                    videoWidth = w;
                    videoHeight = h;
                    if (listener != null) {
                        listener.onVideoSize(SystemMediaPlayer.this, w, h, 0);
                    }
                    return;
                }
            });
        }
    }

    /**
     * Stops buffer polling first, then releases the player, its Surface and finally the encrypted
     * source file. surfaceTexture is left for stopPlayback to free.
     */
    @Override
    public void release() {
        MediaLog.debug("QT_SystemMediaPlayer", "release");
        if (bufferManager != null) {
            bufferManager.stop();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        if (surface != null) {
            try {
                surface.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The field is cleared even if releasing the Surface throws, so a second release
                // call skips it.
                surface = null;
            }
        }
        Util.closeQuietly(dataFile);
    }

    @Override
    public void reset() {
        // A reset player returns to idle and reports new buffering updates only after the next
        // prepare, so the cached value is zeroed.
        bufferPercent = 0;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    /**
     * Negative targets are clamped to 0, and the position before the seek is captured first.
     * Example: at 5000 ms, seekTo(-20) seeks to 0 and reports onSeekTo(0, 5000). The report goes
     * out right after the call returns, before MediaPlayer finishes the asynchronous seek.
     */
    @Override
    public void seekTo(int msec) {
        MediaLog.info("QT_SystemMediaPlayer", "seekTo msec=" + msec);
        if (msec < 0) {
            msec = 0;
        }
        if (bufferManager != null) {
            bufferManager.onSeek();
        }
        int prevState = getCurrentPosition();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
        PlayerMarker listener = params.listener;
        if (listener != null) {
            // params.listener must be a NativeMediaPlayer whose core is a MediaPlayerCore.
            StateProvider stateProvider = ((NativeMediaPlayer)listener).mPlayerCore;
            if (stateProvider != null) {
                com.galrifen.bpl.PlayerListener iSeek = ((MediaPlayerCore)stateProvider).playerCallback;
                if (iSeek != null) {
                    iSeek.onSeekTo(msec, prevState);
                }
            }
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (mediaPlayer != null) {
            // Muting sets both channels to 0. Unmuting sets both to full volume 1, so any earlier
            // per-channel level is replaced.
            mediaPlayer.setVolume(mute ? 0 : 1, mute ? 0 : 1);
        }
    }

    @Override
    public void setOnPcmDataListener(OnStatusListener listener) {
        PlayerHelper.setOnPcmDataListener(this, listener);
    }

    @Override
    public void setAudioStream(int streamType) {
        if (mediaPlayer != null) {
            mediaPlayer.setAudioStreamType(streamType);
        }
    }

    @Override
    public void setOnStrategyListener(PlayerApi.OnStrategyListener listener) {
        this.audioSessionListener = listener;
    }

    @Override
    public void setVideoTextureView(TextureView textureView) {
        MediaLog.info("QT_SystemMediaPlayer", "setVideoTextureView");
        // Does nothing unless the view's texture already exists. In that case no listener is
        // registered either, so later TextureView callbacks do not reach this player.
        if (mediaPlayer != null && textureView != null && textureView.isAvailable()) {
            surfaceTexture = textureView.getSurfaceTexture();
            surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);

            // 接收surface生命周期
            textureView.setSurfaceTextureListener(this);
            this.textureView = textureView;
        }
    }

    @Override
    public void start() {
        MediaLog.info("QT_SystemMediaPlayer", "start");
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void setPlaybackRate(int textureId, float bsm) {
        if (mediaPlayer != null) {
            mediaPlayer.attachAuxEffect(textureId);
            mediaPlayer.setAuxEffectSendLevel(bsm);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        if (mediaPlayer != null) {
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (listener != null) {
                        // Requires a NativeCompletionListener. Completion goes straight to the
                        // core's onCompletion rather than to the listener.
                        StateProvider stateProvider = ((NativeCompletionListener)listener).getMPlayerCore();
                        if (stateProvider != null) {
                            ((MediaPlayerCore)stateProvider).onCompletion();
                        }
                    }
                }
            });
        }
    }

    @Override
    public boolean isTrackSelected(String trackInfo){
        if (mediaInfo != null){
            // Delegates to the selector's selectTrack and returns its result; it returns false
            // when there is no selector.
            return mediaInfo.selectTrack(trackInfo);
        }
        return false;
    }

    @Override
    public void setOnBufferingListener(OnBufferingListener listener) {
        PlayerHelper.setOnBufferingListener(this, listener);
    }

    @Override
    public int getSelectedTrack() {
        return 1001;
    }

    @Override
    public void setPlayerListener(final PlayerApi.PlayerListener listener) {
        // Buffering percentages are cached for getBufferPercentage.
        if (mediaPlayer != null) {
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    bufferPercent = percent;
                }
            });
        }
        // The listener is handed only to bufferManager, so without the looping option it receives
        // nothing from here.
        if (bufferManager != null) {
            bufferManager.setListener(listener);
        }
    }
}
