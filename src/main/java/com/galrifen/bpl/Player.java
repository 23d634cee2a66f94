/*
 * Declares the contract a playback engine offers its callers: source setup (setDataSource,
 * setRequestHeaders, openVideo, prepare), transport control (start, pause, seekTo, stopPlayback,
 * release), queries on position, size, tracks and buffering, and display options such as
 * mirroring, fullscreen and layout. No implementation is given, so nothing here fixes the order of
 * calls an implementer requires. The nested listener interfaces declare no methods, and
 * PlayerState names seven playback states.
 */
package com.galrifen.bpl;

import android.view.ViewGroup;

import com.google.android.exoplayer2.extractor.mkv.MkvAttachment;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.library.encrypt.EncryptIndex;

import java.util.List;
import java.util.Map;

public interface Player {

    TrackFormat getMediaInfo();

    boolean isPrepared();

    int getVideoHeight();

    void setPreviewMode(boolean previewMode);

    void prepare();

    TrackFormat getCurrentMedia();

    boolean isAvailable();

    void setVideoLayout(int track);

    void openVideo(String[] headers);

    void setDataSource(String path);

    void closeSource();

    void releaseTexture();

    void startBuffering();

    void closePlayer();

    void setRequestHeaders(Map<String, String> headers);

    void setAutoRotate(boolean autoRotate);

    MediaGroup getCurrentTrackInfo();

    void stopPlayback();

    String formatPosition(long position);

    void attachEncryptIndex(EncryptIndex encryptIndex);

    int getCurrentIndex();

    void resetPlayer();

    void setFullscreen(boolean enabled);

    List<MkvAttachment> getAttachments();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    int getSurfaceType();

    boolean containsTrack(String track);

    boolean isInPlaybackState();

    boolean isPlaying();

    /**
     * Returns an int, not a boolean, so implementers choose the encoding of the seekable result.
     */
    int isSeekable();

    int getPlayerType();

    boolean isLooping();

    void setSpeed(float volume);

    int getVideoWidth();

    void pause();

    long getBitrate();

    void release();

    int getSurfaceId();

    /**
     * Reports through its boolean result, with the target given in milliseconds as an int.
     */
    boolean seekTo(int msec);

    void setBackgroundColor(int color);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setMute(boolean mute);

    void start();

    boolean isTrackSelected(int index);

    boolean hasSubtitle(String subtitle);

    void setExtraParam(String extraParam);

    /**
     * Takes the same millisecond argument as seekTo.
     */
    boolean accurateSeekTo(int msec);

    void requestVideoFocus();

    void setMirrorEnabled(boolean enable);

    /**
     * Declares no methods, so implementing it adds no obligations; the same holds for each
     * listener interface below.
     */
    interface OnCompletionListener {
    }

    interface OnErrorListener {
    }

    interface OnSeekCompleteListener {
    }

    interface OnBufferingUpdateListener {
    }

    interface OnPreparedListener {
    }

    interface OnRenderListener {
    }

    interface OnFullScreenListener {
    }

    /**
     * Seven constants, with NONE declared last, so its ordinal is 6.
     */
    enum PlayerState {
        UNSTARTED,
        ENDED,
        PLAYING,
        PAUSED,
        BUFFERING,
        CUED,
        NONE
    }
}
