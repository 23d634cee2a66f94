/*
 * Abstract PlayerHost implementation, so subclasses override only the callbacks they care about.
 * Many event callbacks, and several state queries, pass this listener along with their arguments
 * unchanged to static PlayerHelper methods. isPlaying, isBuffering and stop go to HostPolicy
 * instead. The rest are empty, and isBackgroundPlay and isMuted return false. The class declares
 * no fields, so any state lives behind PlayerHelper or HostPolicy, or in subclasses.
 */
package com.galrifen.audio.player;

import android.graphics.Bitmap;

import com.galrifen.bpl.PlayerHelper;
import com.galrifen.bpl.data.MediaGroup;
import com.galrifen.bpl.subtitle.ParseResult;
import com.galrifen.library.encrypt.EncryptIndex;
import com.galrifen.pl.host.HostPolicy;
import com.galrifen.pl.host.PlayerHost;

import java.util.List;

public abstract class BasePlayerListener implements PlayerHost {
   /**
    * Fixed at false; a subclass must override this to report background playback.
    */
   @Override
   public boolean isBackgroundPlay() {
      return false;
   }

   /**
    * Empty hook; loading changes have no effect unless a subclass overrides it.
    */
   @Override
   public void onLoadingChanged() {
   }

   /**
    * The raw list is handed on unchanged, with no copy or type check made here.
    */
   @Override
   public void onTrackMetadata(List tracks) {
      PlayerHelper.onTrackMetadata(this, tracks);
   }

   @Override
   public void onProgressUpdate(long position, long duration) {
      PlayerHelper.onProgressUpdate(this, position, duration);
   }

   @Override
   public void onSourceSet(String source) {
      PlayerHelper.onSourceSet(this, source);
   }

   @Override
   public void onSubtitleDelay(String source, long delay) {
      PlayerHelper.onSubtitleDelay(this, source, delay);
   }

   /**
    * The answer comes entirely from PlayerHelper, evaluated for this host.
    */
   @Override
   public boolean isStarted() {
      return PlayerHelper.isStarted(this);
   }

   @Override
   public void onSourceError(String mimeType) {
      PlayerHelper.onSourceError(this, mimeType);
   }

   @Override
   public void onSourceWarning(String path) {
      PlayerHelper.onSourceWarning(this, path);
   }

   /**
    * startSeek and finishSeek are both empty, while onSeekStart and onSeekComplete forward to
    * PlayerHelper.
    */
   @Override
   public void startSeek() {
   }

   @Override
   public void onVideoSize(int width, int height) {
   }

   @Override
   public void onDispose() {
   }

   @Override
   public void onFrameReady(Bitmap bitmap) {
      PlayerHelper.onFrameReady(this, bitmap);
   }

   /**
    * Answers from HostPolicy.isAllowed for this host rather than from PlayerHelper.
    */
   @Override
   public boolean isPlaying() {
      return HostPolicy.isAllowed(this);
   }

   /**
    * Fixed at false unless a subclass overrides it.
    */
   @Override
   public boolean isMuted() {
      return false;
   }

   @Override
   public void onSubtitleParsed(ParseResult result) {
      PlayerHelper.onSubtitleParsed(this, result);
   }

   @Override
   public void onAudioTrackChanged(int track) {
   }

   @Override
   public void onReset() {
      PlayerHelper.onReset(this);
   }

   @Override
   public void onDecoderChanged(boolean enabled, String option) {
      PlayerHelper.onDecoderChanged(this, enabled, option);
   }

   @Override
   public void onTimeUpdate(int index, long time) {
      PlayerHelper.onTimeUpdate(this, index, time);
   }

   /**
    * Volume requests are dropped here; a subclass must override this to apply them.
    */
   @Override
   public void setVolume(int volume) {
   }

   @Override
   public void onSeekTo(int from, int to) {
   }

   @Override
   public void onSeekComplete(long position) {
      PlayerHelper.onSeekComplete(this, position);
   }

   @Override
   public void onInfo(int what, String extra) {
      PlayerHelper.onInfo(this, what, extra);
   }

   @Override
   public void onBufferingTime(long time) {
      PlayerHelper.onBufferingTime(this, time);
   }

   /**
    * pause, play, prepare, reset and release are all empty in the base, so calling them on an
    * instance that does not override them changes nothing.
    */
   @Override
   public void pause() {
   }

   @Override
   public void onLoopChange(boolean loading) {
      PlayerHelper.onLoopChange(this, loading);
   }

   @Override
   public void onDecoderName(String name) {
      PlayerHelper.onDecoderName(this, name);
   }

   @Override
   public void play() {
   }

   @Override
   public void onSizeChange(int width, int height) {
   }

   @Override
   public void onRotation(int rotation) {
      PlayerHelper.onRotation(this, rotation);
   }

   @Override
   public boolean isSurfaceValid() {
      return PlayerHelper.isSurfaceValid(this);
   }

   @Override
   public void onRenderedFirstFrame() {
   }

   @Override
   public void onDataSelected(boolean selected, MediaGroup group, boolean notify) {
      PlayerHelper.onDataSelected(this, selected, group, notify);
   }

   /**
    * Only notifies HostPolicy.onDetach; it does not call onStop or any PlayerHelper method.
    */
   @Override
   public void stop() {
      HostPolicy.onDetach(this);
   }

   @Override
   public void prepare() {
   }

   @Override
   public void reset() {
   }

   /**
    * Empty and separate from stop, so overriding one does not affect the other.
    */
   @Override
   public void onStop() {
   }

   @Override
   public int getDecoderType() {
      return PlayerHelper.getDecoderType(this);
   }

   @Override
   public void onMediaInfoBufferingStart() {
   }

   @Override
   public void onFirstPacket() {
      PlayerHelper.onFirstPacket(this);
   }

   @Override
   public void onException(Exception exception) {
      PlayerHelper.onException(this, exception);
   }

   @Override
   public void onSubtitleCues(List cues) {
      PlayerHelper.onSubtitleCues(this, cues);
   }

   /**
    * Buffering percentages are dropped here, while onBufferingTime forwards to PlayerHelper.
    */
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
      PlayerHelper.onBitrate(this, bitrate);
   }

   @Override
   public void onScale(int width, int height) {
   }

   @Override
   public void onEncryptIndexLoaded(EncryptIndex index) {
      PlayerHelper.onEncryptIndexLoaded(this, index);
   }

   @Override
   public void onDecoderError(String name) {
      PlayerHelper.onDecoderError(this, name);
   }

   @Override
   public void onLoadStart() {
   }

   @Override
   public void onSeekStart(long time) {
      PlayerHelper.onSeekStart(this, time);
   }

   @Override
   public void onMediaInfoBufferingEnd() {
   }

   @Override
   public void finishSeek() {
   }

   @Override
   public void onSubtitleReset() {
   }

   @Override
   public void onClose() {
      PlayerHelper.onClose(this);
   }

   @Override
   public void onPreviewMode(boolean active) {
      PlayerHelper.onPreviewMode(this, active);
   }

   @Override
   public boolean isReady() {
      return PlayerHelper.isReady(this);
   }

   @Override
   public void onModeChanged(boolean enabled, int mode) {
      PlayerHelper.onModeChanged(this, enabled, mode);
   }

   @Override
   public void setFlags(boolean first, boolean second) {
   }

   @Override
   public void mimeTypeUnSupport(String mimeType) {
      PlayerHelper.mimeTypeUnSupport(this, mimeType);
   }

   /**
    * All five values reach PlayerHelper in the same order they arrive.
    */
   @Override
   public void onIndexReady(long start, long end, long offset, long length, int index) {
      PlayerHelper.onIndexReady(this, start, end, offset, length, index);
   }

   @Override
   public void onClear() {
      PlayerHelper.onClear(this);
   }

   @Override
   public void onCurrentCore(int core) {
      PlayerHelper.onCurrentCore(this, core);
   }

   @Override
   public void onDisableAudio(String reason) {
      PlayerHelper.onDisableAudio(this, reason);
   }

   @Override
   public boolean isActive() {
      return PlayerHelper.isActive(this);
   }

   @Override
   public boolean isEnabled() {
      return PlayerHelper.isEnabled(this);
   }

   /**
    * Answers from HostPolicy.shouldAutoPlay for this host rather than from PlayerHelper.
    */
   @Override
   public boolean isBuffering() {
      return HostPolicy.shouldAutoPlay(this);
   }

   @Override
   public void onAttach() {
      PlayerHelper.onAttach(this);
   }

   @Override
   public void onPreRelease() {
      PlayerHelper.onPreRelease(this);
   }

   /**
    * The four orientation callbacks are empty; a subclass overrides the ones it needs.
    */
   @Override
   public void onLeftOrientation() {
   }

   @Override
   public void onRightOrientation() {
   }

   @Override
   public void onTopOrientation() {
   }

   @Override
   public void onBottomOrientation() {
   }

   /**
    * Empty; nothing is shown unless a subclass overrides it.
    */
   @Override
   public void showDanmakuTips() {
   }
}
