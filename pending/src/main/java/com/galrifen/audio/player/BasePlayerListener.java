package com.galrifen.audio.player;

import android.graphics.Bitmap;

import com.galrifen.bpl.PlayerHelper;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.subtitle.ParseResult;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.pl.host.HostPolicy;
import com.galrifen.pl.host.PlayerHost;

import java.util.List;

/**
 * Base PlayerHost that hands each callback to PlayerHelper, or to HostPolicy for isPlaying, stop
 * and isBuffering, and always passes itself as the host. Methods with empty bodies do nothing
 * here, so subclasses override only the events they need.
 */
public abstract class BasePlayerListener implements PlayerHost {
   /**
    * Each query returns whatever the helper reports for this host, because this class keeps no
    * state of its own to answer from.
    */
   @Override
   public boolean isReleased() {
      return PlayerHelper.isPlaying(this);
   }

   @Override
   public void notifyCompletion() {
      PlayerHelper.prepareAsync(this);
   }

   @Override
   public void onTracksChanged(List tracks) {
      // The list is passed on as received and is not copied here, so later changes by the caller
      // stay visible to PlayerHelper.
      PlayerHelper.setCueList(this, tracks);
   }

   @Override
   public void onProgressUpdate(long position, long duration) {
      PlayerHelper.setRange(this, position, duration);
   }

   @Override
   public void onSourceSet(String source) {
      PlayerHelper.setSource(this, source);
   }

   @Override
   public void onSubtitleDelay(String source, long delay) {
      PlayerHelper.setSubtitleSource(this, source, delay);
   }

   @Override
   public boolean isStarted() {
      return PlayerHelper.isReady(this);
   }

   @Override
   public void onSourceError(String mimeType) {
      PlayerHelper.setMimeType(this, mimeType);
   }

   @Override
   public void onPathChanged(String path) {
      PlayerHelper.setPath(this, path);
   }

   /**
    * Left empty here, so completion reaches PlayerHelper only through notifyCompletion unless a
    * subclass overrides this.
    */
   @Override
   public void onCompletion() {
   }

   @Override
   public void onVideoSize(int width, int height) {
   }

   @Override
   public void onRecover() {
      PlayerHelper.clearCache(this);
   }

   @Override
   public void onFrameReady(Bitmap bitmap) {
      // The bitmap is handed over as is, with no copy and no recycle here, so its lifetime is
      // decided outside this class.
      PlayerHelper.setThumbnail(this, bitmap);
   }

   @Override
   public boolean isPlaying() {
      return HostPolicy.isAllowed(this);
   }

   @Override
   public boolean isMuted() {
      // Always false in this base class; a host that can mute must override it.
      return false;
   }

   @Override
   public void onSubtitleFormat(ParseResult result) {
      PlayerHelper.setSubtitleFormat(this, result);
   }

   @Override
   public void onAudioTrackChanged(int track) {
      PlayerHelper.setAudioTrack(this, track);
   }

   @Override
   public void onReset() {
      PlayerHelper.flush(this);
   }

   @Override
   public void onDecoderChanged(boolean enabled, String option) {
      PlayerHelper.setDecoderOption(this, enabled, option);
   }

   @Override
   public void onTimeUpdate(int index, long time) {
      PlayerHelper.setFrameAt(this, index, time);
   }

   @Override
   public void setVolume(int volume) {
   }

   @Override
   public void onSeekTo(int from, int to) {
   }

   @Override
   public void onSeekComplete(long position) {
      PlayerHelper.setSeekPosition(this, position);
   }

   @Override
   public void onInfo(int what, String extra) {
      PlayerHelper.setOption(this, what, extra);
   }

   @Override
   public void onBufferingTime(long time) {
      PlayerHelper.setPosition(this, time);
   }

   @Override
   public void pause() {
   }

   @Override
   public void onLoadingChanged(boolean loading) {
      PlayerHelper.setLooping(this, loading);
   }

   @Override
   public void onDecoderName(String name) {
      PlayerHelper.setCodec(this, name);
   }

   @Override
   public void play() {
   }

   @Override
   public void onSizeChange(int width, int height) {
      PlayerHelper.setSize(this, width, height);
   }

   @Override
   public void onRotation(int rotation) {
      PlayerHelper.setRenderMode(this, rotation);
   }

   @Override
   public boolean isSurfaceValid() {
      return PlayerHelper.hasVideo(this);
   }

   @Override
   public void onRenderedFirstFrame() {
   }

   @Override
   public void onDataSelected(boolean selected, MediaGroup group, boolean notify) {
      PlayerHelper.setDataSelection(this, selected, group, notify);
   }

   @Override
   public void stop() {
      // Stopping only detaches through HostPolicy and makes no PlayerHelper call from this class.
      HostPolicy.onDetach(this);
   }

   @Override
   public void prepare() {
   }

   @Override
   public void reset() {
   }

   @Override
   public void onIdle() {
      PlayerHelper.pause(this);
   }

   @Override
   public int getDecoderType() {
      return PlayerHelper.getCurrentState(this);
   }

   @Override
   public void onMediaInfoBufferingStart() {
   }

   @Override
   public void onFirstPacket() {
      PlayerHelper.release(this);
   }

   @Override
   public void onException(Exception exception) {
      PlayerHelper.reportError(this, exception);
   }

   @Override
   public void onSubtitleCues(List cues) {
      // The cue list is forwarded without a copy, the same as the track list above.
      PlayerHelper.setTracks(this, cues);
   }

   @Override
   public void onBufferingUpdate(int percent) {
   }

   @Override
   public void onStart() {
   }

   @Override
   public void release() {
   }

   @Override
   public void onBitrate(long bitrate) {
      PlayerHelper.seekTo(this, bitrate);
   }

   @Override
   public void onScale(int width, int height) {
   }

   @Override
   public void onEncryptIndexLoaded(EncryptIndex index) {
      PlayerHelper.setEncryptIndex(this, index);
   }

   @Override
   public void onDecoderError(String name) {
      PlayerHelper.setDecoderName(this, name);
   }

   @Override
   public void onLoadStart() {
   }

   @Override
   public void onSeekStart(long time) {
      PlayerHelper.setStartTime(this, time);
   }

   @Override
   public void onMediaInfoBufferingEnd() {
   }

   @Override
   public void finishSeek() {
   }

   @Override
   public void onSubtitleReset() {
      PlayerHelper.start(this);
   }

   @Override
   public void onClose() {
      PlayerHelper.finish(this);
   }

   @Override
   public void onActiveChanged(boolean active) {
      PlayerHelper.setActive(this, active);
   }

   @Override
   public boolean isLoaded() {
      return PlayerHelper.isSeekable(this);
   }

   @Override
   public void onPlaybackMode(boolean enabled, int mode) {
      PlayerHelper.setMode(this, enabled, mode);
   }

   @Override
   public void setFlags(boolean first, boolean second) {
   }

   @Override
   public void mimeTypeUnSupport(String mimeType) {
      PlayerHelper.setErrorMessage(this, mimeType);
   }

   @Override
   public void onIndexReady(long start, long end, long offset, long length, int index) {
      // The five segment values reach setSegment in the order received: start, end, offset,
      // length, index.
      PlayerHelper.setSegment(this, start, end, offset, length, index);
   }

   @Override
   public void onClear() {
      PlayerHelper.dispose(this);
   }

   @Override
   public void onCurrentCore(int core) {
      PlayerHelper.setBufferPercent(this, core);
   }

   @Override
   public void onDisableAudio(String reason) {
      PlayerHelper.disableAudio(this, reason);
   }

   @Override
   public boolean isActive() {
      return PlayerHelper.isBuffering(this);
   }

   @Override
   public boolean isEnabled() {
      return PlayerHelper.isPrepared(this);
   }

   @Override
   public boolean isBuffering() {
      return HostPolicy.shouldAutoPlay(this);
   }

   @Override
   public void onAttach() {
      PlayerHelper.stop(this);
   }

   @Override
   public void onPreRelease() {
      PlayerHelper.reset(this);
   }
}
