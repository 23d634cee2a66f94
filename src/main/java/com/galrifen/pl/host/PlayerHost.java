package com.galrifen.pl.host;

import com.galrifen.bpl.PlayerListener;

/**
 * Playback controls a host must provide; as a PlayerListener it also receives player events.
 */
public interface PlayerHost extends PlayerListener {
  void release();

  void reset();

  void setVolume(int volume);

  void pause();

  void stop();

  void play();

  boolean isPlaying();

  void prepare();

  void setFlags(boolean mute, boolean mirror);

  boolean isBuffering();

  void startSeek();

  void finishSeek();

  // Asked by MediaPlayerManager on SCREEN_OFF: true keeps a video playing with the screen off.
  boolean isBackgroundPlay();

  // Called by AutoRotateController once the device has held the new orientation for 500 ms.
  void onLeftOrientation();

  void onRightOrientation();

  void onTopOrientation();

  void onBottomOrientation();

  // Posted by DanmakuTipsTask once enough danmaku are on screen.
  void showDanmakuTips();
}
