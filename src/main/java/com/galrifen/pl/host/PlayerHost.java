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
}
