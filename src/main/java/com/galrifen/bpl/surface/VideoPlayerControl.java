package com.galrifen.bpl.surface;

import android.content.res.Configuration;

/**
 * What a surface provider tells the player it feeds: surface life cycle, configuration changes,
 * and the video size and player type it lays the surface out by.
 */
public interface VideoPlayerControl {
  void surfaceChanged();

  void surfaceCreated();

  void surfaceDestroyed();

  boolean onConfigurationChanged(Configuration newConfig);

  int getVideoHeight();

  int getPlayerType();

  int getVideoWidth();

  void onSurfaceDetachedFromWindow();
}
