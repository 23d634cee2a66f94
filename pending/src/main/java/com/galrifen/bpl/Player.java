package com.galrifen.bpl;

import android.view.ViewGroup;

import com.google.android.exoplayer2.extractor.mkv.a;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.data.TrackFormat;
import com.galrifen.library.encrypt.EncryptIndex;

import java.util.List;
import java.util.Map;

/**
 * Positions and durations here are int milliseconds, and seekTo takes msec. They top out at
 * 2147483647 ms, about 24.8 days. formatPosition takes a long.
 */
public interface Player {

    TrackFormat getFormat();

    boolean isPrepared();

    int getAudioSession();

    void setPreviewMode(boolean previewMode);

    void prepare();

    TrackFormat getMetadata();

    boolean isInitialized();

    void selectTrack(int track);

    void setHeaders(String[] headers);

    void setDataSource(String path);

    void closeSource();

    void prepareAsync();

    void startBuffering();

    void stopBuffering();

    void setRequestHeaders(Map<String, String> headers);

    void setAutoRotate(boolean autoRotate);

    MediaGroup getCurrentTrackInfo();

    void stopPlayback();

    String formatPosition(long position);

    void attachEncryptIndex(EncryptIndex encryptIndex);

    int getCurrentIndex();

    void resetPlayer();

    void setHardwareDecode(boolean enabled);

    List<a> getAttachments();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    int getSurfaceType();

    boolean containsTrack(String track);

    boolean isInPlaybackState();

    boolean isPlaying();

    int isSeekable();

    int getTrackCount();

    boolean isMuted();

    void setVolume(float volume);

    int getAudioRate();

    void pause();

    long getBitrate();

    void release();

    int getVideoRate();

    boolean seekTo(int msec);

    void setBackgroundColor(int color);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setMute(boolean mute);

    void start();

    boolean isTrackSelected(int index);

    boolean hasSubtitle(String subtitle);

    /**
     * Empty nested interfaces with no methods; they only tag types.
     */
    interface Marker {
    }

    interface Tag {
    }

    interface Token {
    }

    interface Trait {
    }

    interface Role {
    }

    interface Feature {
    }

    /**
     * NONE is separate from UNSTARTED. Code switching on this enum must handle all seven
     * constants.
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
