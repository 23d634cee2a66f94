/*
 * Static entry points named after PlayerListener callbacks, each taking the listener first and
 * then that callback's own arguments. Every void method has an empty body and never touches the
 * listener, so no event reaches it. Each boolean query returns true and getDecoderType returns 0,
 * whatever the listener would answer. Because the listener is never dereferenced, a null argument
 * raises no exception here.
 */
package com.galrifen.bpl;

import android.graphics.Bitmap;

import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.subtitle.ParseResult;
import com.galrifen.library.encrypt.EncryptIndex;

import java.util.List;

public final class PlayerHelper {

    /**
     * Parameters match PlayerListener.onIndexReady in the same order (start, end, offset, length,
     * flags), and the body ignores all of them.
     */
    public static void onIndexReady(PlayerListener listener, long start, long end, long offset, long length, int flags) {

    }

    public static void onSourceSet(PlayerListener listener, String source) {

    }

    public static void onSourceWarning(PlayerListener listener, String warning) {

    }

    public static void onEncryptIndexLoaded(PlayerListener listener, EncryptIndex index) {

    }

    public static void onSourceError(PlayerListener listener, String error) {

    }

    public static void onSeekStart(PlayerListener listener, long position) {

    }

    public static void onProgressUpdate(PlayerListener listener, long currentTime, long totalTime) {

    }

    public static void onSurfaceReady(PlayerListener listener) {

    }

    public static void onRotation(PlayerListener listener, int rotation) {

    }

    public static void onSeekComplete(PlayerListener listener, long position) {

    }

    public static void onSubtitleDelay(PlayerListener listener, String subtitle, long delay) {

    }

    public static void onAttach(PlayerListener listener) {

    }

    public static void onFirstPacket(PlayerListener listener) {

    }

    /**
     * Takes a raw List where PlayerListener.onTrackMetadata expects List<TrackMetadata>, so a list
     * of any element type compiles at this call.
     */
    public static void onTrackMetadata(PlayerListener listener, List tracks) {

    }

    public static void onPreRelease(PlayerListener listener) {

    }

    public static void onBufferingTime(PlayerListener listener, long time) {

    }

    /**
     * Carries the same three arguments as PlayerListener.onDataSelected, but the body does nothing
     * with them.
     */
    public static void onDataSelected(PlayerListener listener, boolean selected, MediaGroup group, boolean isVideo) {

    }

    public static void onPreviewMode(PlayerListener listener, boolean enabled) {

    }

    public static void onClear(PlayerListener listener) {

    }

    public static void onDecoderChanged(PlayerListener listener, boolean enabled, String name) {

    }

    public static void onMessage(PlayerListener listener, String message) {

    }

    public static void onSubtitleParsed(PlayerListener listener, ParseResult result) {

    }

    public static void onStart(PlayerListener listener) {

    }

    public static void onClose(PlayerListener listener) {

    }

    /**
     * Returns 0 without calling the listener's getDecoderType, so callers read decoder type 0
     * whatever the listener would report.
     */
    public static int getDecoderType(PlayerListener listener) {
        return 0;
    }

    public static void onLoopChange(PlayerListener listener, boolean loop) {

    }

    public static void onCurrentCore(PlayerListener listener, int core) {

    }

    public static void onInfo(PlayerListener listener, int what, String extra) {

    }

    public static void onFinish(PlayerListener listener) {

    }

    /**
     * Raw List again, where the listener's onSubtitleCues expects List<StyledCue>.
     */
    public static void onSubtitleCues(PlayerListener listener, List cues) {

    }

    /**
     * Returns true without asking the listener; isDecoding, isActive, isStarted, isReady and
     * isEnabled below behave the same way.
     */
    public static boolean isSurfaceValid(PlayerListener listener) {
        return true;
    }

    public static void onDecoderName(PlayerListener listener, String name) {

    }

    public static boolean isDecoding(PlayerListener listener) {
        return true;
    }

    public static boolean isActive(PlayerListener listener) {
        return true;
    }

    public static void onDecoderError(PlayerListener listener, String message) {

    }

    public static boolean isStarted(PlayerListener listener) {
        return true;
    }

    public static void mimeTypeUnSupport(PlayerListener listener, String mimeType) {

    }

    public static void onReset(PlayerListener listener) {

    }

    /**
     * Mirrors PlayerListener.onTimeUpdate, with the position as an int and the duration as a long.
     */
    public static void onTimeUpdate(PlayerListener listener, int currentPosition, long duration) {

    }

    public static void onMediaInfoBufferingStart(PlayerListener listener) {

    }

    public static void onVideoSize(PlayerListener listener, int width, int height) {

    }

    public static boolean isReady(PlayerListener listener) {
        return true;
    }

    public static boolean isEnabled(PlayerListener listener) {
        return true;
    }

    public static void onDisableAudio(PlayerListener listener, String reason) {

    }

    public static void onMediaInfoBufferingEnd(PlayerListener listener) {

    }

    public static void onBitrate(PlayerListener listener, long bitrate) {

    }

    public static void onModeChanged(PlayerListener listener, boolean enabled, int flags) {

    }

    public static void onException(PlayerListener listener, Exception e) {

    }

    public static void onAudioSessionId(PlayerListener listener, int audioSessionId) {

    }

    /**
     * The bitmap is neither stored nor passed on, so the caller keeps sole ownership of it.
     */
    public static void onFrameReady(PlayerListener listener, Bitmap frame) {

    }
}
