/*
 * Callback contract that a host implements to receive playback events and to answer queries from
 * the engine. Most methods are void notifications about the source, decoding, seeking, buffering,
 * subtitles and rendering. A smaller set returns values a caller can act on: isSurfaceValid,
 * isDecoding, isActive, isStarted, isMuted, isReady, isEnabled, isPlaying, selectDecoder and
 * getDecoderType. PlayerHelper has same-named static methods that take an instance of this
 * interface as their first argument.
 */
package com.galrifen.bpl;

import android.graphics.Bitmap;

import com.galrifen.bpl.common.TrackMetadata;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.subtitle.ParseResult;
import com.galrifen.bpl.subtitle.StyledCue;
import com.galrifen.library.encrypt.EncryptIndex;

import java.util.List;

public interface PlayerListener {

    boolean isSurfaceValid();

    void onSurfaceReady();

    void onTrackMetadata(List<TrackMetadata> tracks);

    void onProgressUpdate(long currentTime, long totalTime);

    void onSourceSet(String source);

    void onSubtitleDelay(String subtitle, long delay);

    boolean isDecoding();

    void onSourceWarning(String warning);

    void onSourceError(String error);

    void onAttach();

    void onScale(int width, int height);

    void onFrameReady(Bitmap frame);

    void onMessage(String message);

    boolean isActive();

    void onRotation(int rotation);

    /**
     * Receives the video width and height, its MIME type and an int limit, and answers with a
     * boolean, so an implementation can accept or decline a decoder for that stream.
     */
    boolean selectDecoder(int width, int height, String mimeType, int limit);

    void onFirstPacket();

    void onDecoderChanged(boolean enabled, String name);

    void onTimeUpdate(int currentPosition, long duration);

    void onPreRelease();

    void onSeekStart(long position);

    void onInfo(int what, String extra);

    void onSeekComplete(long position);

    void onSurfaceType(int surfaceType);

    void onLoopChange(boolean loop);

    void onModeChanged(boolean enabled, int flags);

    void onAudioTrackChanged(int index);

    void onClear();

    void onStart();

    void onClose();

    /**
     * Receives a numeric code together with the MIME type, while mimeTypeUnSupport below receives
     * only the MIME type.
     */
    void hardCodecUnSupport(int code, String mimeType);

    void onDataSelected(boolean selected, MediaGroup group, boolean isVideo);

    void onFinish();

    int getDecoderType();

    void onDecoderName(String name);

    void onReset();

    void onSizeChange(int width, int height);

    void mimeTypeUnSupport(String mimeType);

    void onException(Exception e);

    boolean isStarted();

    void onDecoderError(String message);

    void onEncryptIndexLoaded(EncryptIndex index);

    void onAudioSessionId(int audioSessionId);

    void onBitrate(long bitrate);

    void onBufferingUpdate(int percent);

    void onCurrentCore(int core);

    void onDisableAudio(String reason);

    void onMediaInfoBufferingEnd();

    void onMediaInfoBufferingStart();

    void onPlayerPause();

    void onRenderedFirstFrame();

    /**
     * Gets both the starting and the target position of a seek, whereas onSeekStart and
     * onSeekComplete each get a single long.
     */
    void onSeekTo(int from, int to);

    void onSubtitleCues(List<StyledCue> cues);

    void onDispose();

    void onVideoSize(int width, int height);

    void onLoadStart();

    boolean isMuted();

    boolean isReady();

    void onStop();

    boolean isEnabled();

    void onPreviewMode(boolean enabled);

    void onSubtitleReset();

    void onBufferingTime(long time);

    /**
     * Same five arguments, in the same order, as PlayerHelper.onIndexReady.
     */
    void onIndexReady(long start, long end, long offset, long length, int flags);

    void onLoadingChanged();

    void onSubtitleParsed(ParseResult result);

    void onReady();

    boolean isPlaying();
}
