/*
 * Contract for a local media player. It covers lifecycle control, surface attachment, position and
 * state queries, source setup, audio, thumbnails, track selection and listener registration. The
 * nested interfaces are the callback types that implementations report through. Positions and
 * durations are ints in most methods, while setSourceAt, getThumbnailAt and getSeekPosition use
 * long.
 */
package com.galrifen.bpl.local;

import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.TextureView;

import com.galrifen.bpl.common.listener.OnStatusListener;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.TrackFormat;

import java.util.List;
import java.util.Map;

/**
 * Core API interface defining essential player operations
 */
public interface PlayerApi {
    // Core player control methods
    void prepareAsync();
    void start();
    void pause();
    void stopPlayback();
    void release();
    void reset();
    /**
     * setSurfaceHolder, setDisplay and detachSurface all take a SurfaceHolder; setVideoTextureView
     * is the TextureView alternative.
     */
    void setSurfaceHolder(SurfaceHolder holder);
    void setDisplay(SurfaceHolder holder);
    void detachSurface(SurfaceHolder holder);

    // Core playback state methods
    boolean isPlaying();
    boolean isPrepared();
    int getDuration();
    int getCurrentPosition();
    /**
     * Takes an int, so a target beyond Integer.MAX_VALUE cannot be expressed here, unlike
     * setSourceAt, which takes a long.
     */
    void seekTo(int time);

    // Media source configuration
    void setSourceAt(String path, long position);
    /**
     * Takes an array of URIs plus one header map, and is declared to throw any Exception, so
     * callers must handle checked failures.
     */
    void setDataSources(Uri[] uri, Map<String, String> headers) throws Exception;

    // Audio control
    int getAudioSessionId();
    void setVolume(float volume);
    void setMute(boolean mute);
    boolean isHardwareDecoding();

    // Thumbnails and media info
    String getThumbnailAt(long position);
    TrackFormat getVideoInfo();
    TrackFormat getAudioInfo();
    int getVideoWidth();
    int getVideoRotation();

    // Position and state information
    long getSeekPosition();
    int getBufferPercentage();
    int getPlaybackState();
    boolean isLive();
    int getSelectedTrack();
    boolean isTrackSelected(String trackType);
    boolean hasTrack(String trackType);
    /**
     * Returns an int rather than a boolean, unlike TrackInfo.isSeekable.
     */
    int isSeekable();

    // Configuration methods
    void setDisplaySize(SurfaceHolder holder, int width, int height);
    void setPlayerListener(PlayerListener listener);
    void setLooping(boolean loop);
    void setAutoPlay(boolean autoPlay);
    void setScreenOn(boolean keepScreenOn);
    void setPlaybackRate(int type, float rate);
    void setAudioStream(int index);
    void setVideoTextureView(TextureView textureView);
    void enableMirror(boolean enable);

    // Track management
    MediaGroup getTrackInfo();
    void selectTrack(int id);
    /**
     * Ties the interface to the MkvAttachment type from the exoplayer2 mkv extractor package.
     */
    List<com.google.android.exoplayer2.extractor.mkv.MkvAttachment> getAttachments();

    // Event listeners
    void setOnCompletionListener(OnCompletionListener listener);
    void setOnPreparedListenerCallback(OnPreparedListener listener);
    void setOnBufferingListener(OnBufferingListener listener);
    void setOnErrorListener(OnErrorListener listener);
    void setOnSeekCompleteListener(OnSeekListener listener);
    void setOnTimedTextListener(OnTimedTextListener listener);
    void setOnInfoListener(OnInfoListener listener);
    void setOnSubtitleListener(OnSubtitleListener listener);
    void setOnVideoSizeListener(OnVideoSizeListener listener);
    void setOnPcmDataListener(OnStatusListener listener);
    void setOnStrategyListener(OnStrategyListener listener);

    // Callback interfaces
    interface OnCompletionListener {}
    /**
     * The listener types with an empty body declare no methods and carry no callbacks themselves.
     */
    interface OnPreparedListener { void onPrepared(PlayerApi mp); }
    interface OnBufferingListener {}
    /**
     * Both onError and onInfo return a boolean to the player that calls them.
     */
    interface OnErrorListener { boolean onError(PlayerApi mp, int what, int extra, String message, int errorCode); }
    interface OnSeekListener {}
    interface OnTimedTextListener {}
    interface OnInfoListener { boolean onInfo(PlayerApi mp, int what, int extra); }
    interface OnSubtitleListener {}
    interface OnStrategyListener {}
    interface OnVideoSizeListener { void onVideoSize(PlayerApi mp, int width, int height, int sarNum); }

    // Player listener interface
    interface PlayerListener {
        /**
         * One PlayerListener, registered through setPlayerListener, receives both info with a
         * playback state and completion.
         */
        void onInfo(PlayerApi player, int playbackState);
        void onCompletion();
    }
}
