/*
 * Interface for the object that owns a media source during playback. It accepts a source and a
 * time window, reports stream facts such as rotation, channel count, rates, duration and bitrate,
 * lists tracks and formats, and reads frames. The methods that read from the source (getFormats,
 * readHeader, readStatus, readFrame, getTracks) declare throws Exception, so callers must handle
 * failure at each of them.
 */
package com.galrifen.bpl.common;

import android.content.Context;

import java.util.List;

public interface PlaybackHost {
    void setSize(int width, int frameId);

    void setErrorSource(String msg);

    boolean isClosed();

    boolean containsSource(String source);

    void setTracks(List<TrackMetadata> trackMetadata);

    List<FormatMetadata> getFormats() throws Exception;

    boolean isInitialized();

    String readHeader() throws Exception;

    void flushHeader();

    String readStatus() throws Exception;

    Context getContext();

    boolean hasVideo();

    boolean hasAudio();

    boolean isActive();

    boolean isReady();

    int getRotation();

    int getChannelCount();

    boolean seekToSource(String source, long time);

    int getAudioRate();

    long getTotalDuration();

    void finishHost();

    int getSampleCount();

    long getBitrateLong();

    void resetHost();

    int getVideoRate();

    /**
     * Returns a plain Object, so callers must cast the result to whatever type the implementation
     * produces.
     */
    Object readFrame(int position, int decoder, boolean read) throws Exception;

    void clearState();

    void setSource(String source);

    List<TrackMetadata> getTracks() throws Exception;

    void setCodecError(String type);

    void setWindow(long start, long end);

    boolean isBuffering();

    int getIndexMode();
}
