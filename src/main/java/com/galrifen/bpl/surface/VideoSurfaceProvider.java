package com.galrifen.bpl.surface;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;

/**
 * Creates the video surface (0 SurfaceView, 1 TextureView), passes its events to the player, and
 * measures it to the video's aspect ratio by the video mode and the scale.
 */
public class VideoSurfaceProvider implements VideoSurface.SurfaceCallback {
  public Context appContext;
  public VideoSurface surface;
  public VideoPlayerControl player;
  public boolean ready;
  /**
   * 0 fits the whole view, 1 keeps the aspect ratio inside the view, 2 crops it to fill the view.
   */
  public int videoMode = 1;
  public float scale = 1.0f;

  public VideoSurfaceProvider(Context context) {
    appContext = context;
  }

  public VideoSurface createSurface(int surfaceType) {
    surface = surfaceType == 0 ? new VideoSurfaceView(appContext) : new VideoTextureView(appContext);
    surface.setCallBack(this);
    surface.initSurface();
    ready = true;
    return surface;
  }

  public int getPlayerState() {
    return player != null ? player.getPlayerType() : -1;
  }

  public void onConfigChanged(Configuration newConfig) {
    if (player != null) {
      player.onConfigurationChanged(newConfig);
    }
  }

  public void invalidatePlayer() {
    if (player != null) {
      player.surfaceChanged();
    }
  }

  public void setVideoLayout(int mode) {
    videoMode = mode;
    requestLayout();
  }

  public void setSurfaceSize(int width, int height) {
    if (surface != null) {
      surface.setFixedSize(width, height);
    }
  }

  /** Mirrors the surface horizontally. */
  public void setSurfaceFlipped(boolean flipped) {
    if (surface != null) {
      surface.getSurfaceView().setScaleX(flipped ? -1.0f : 1.0f);
    }
  }

  public void setScale(float ratio) {
    scale = ratio;
    requestLayout();
  }

  public boolean onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (surface == null || player == null) {
      return false;
    }
    int videoWidth = player.getVideoWidth();
    int videoHeight = player.getVideoHeight();
    if (videoWidth <= 0 || videoHeight <= 0) {
      return false;
    }
    int width = View.MeasureSpec.getSize(widthMeasureSpec);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    if (videoMode != 0) {
      boolean wider = (long) videoWidth * height > (long) width * videoHeight;
      if (wider == (videoMode == 1)) {
        height = (int) ((long) width * videoHeight / videoWidth);
      } else {
        width = (int) ((long) height * videoWidth / videoHeight);
      }
    }
    surface.setMeasuredSize((int) (width * scale), (int) (height * scale));
    return true;
  }

  private void requestLayout() {
    if (surface != null && surface.getSurfaceView() != null) {
      surface.getSurfaceView().requestLayout();
    }
  }
}
