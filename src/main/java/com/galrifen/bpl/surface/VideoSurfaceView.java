/*
 * SurfaceView-based video surface that passes SurfaceHolder events on to a provider and its
 * player. setCallBack must be called before initSurface, which otherwise returns without
 * registering the holder callback. Every stored callback is cast to VideoSurfaceProvider. The
 * holder callback records the current size and holder, which the getters return, and notifies the
 * provider or player; once release clears the callback, these events return early.
 */
package com.galrifen.bpl.surface;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.galrifen.bpl.utils.MediaLog;

public class VideoSurfaceView extends SurfaceView implements VideoSurface {
  public String TAG = "QT_VideoSurfaceView";
  public int surfaceWidth;
  public int surfaceHeight;
  public SurfaceCallback callBack;
  public SurfaceHolder surfaceHolder;

  public VideoSurfaceView(Context context) {
    super(context);
  }

  public VideoSurfaceView(Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoSurfaceView(Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public View getSurfaceView() {
    return this;
  }

  @Override
  public int getSurfaceType() {
    // 0 marks this SurfaceView-backed kind; VideoTextureView returns 1.
    return 0;
  }

  @Override
  public void updateFixedSize() {
    // Uses one pixel less than the last reported size in each dimension, or 0 if no size was
    // reported, so 1920 x 1080 becomes 1919 x 1079.
    getHolder().setFixedSize(
        surfaceWidth > 0 ? surfaceWidth - 1 : 0, surfaceHeight > 0 ? surfaceHeight - 1 : 0);
  }

  @Override
  public void rotate(int videoWidth, int videoHeight, int rotation) {
    SurfaceUtils.applyRotation(this, videoWidth, videoHeight, rotation);
  }

  @Override
  public void setMeasuredSize(int measureWidth, int measureHeight) {
    setMeasuredDimension(measureWidth, measureHeight);
  }

  @Override
  public void initSurface() {
    if (callBack == null) {
      return;
    }
    MediaLog.debug(TAG, "initSurfaceView");
    getHolder().addCallback(surfaceCallback);
    // Player state is read from the provider only here, so the format chosen stays in place until
    // initSurface runs again.
    if (((VideoSurfaceProvider) callBack).getPlayerState() == 1003
        || ((VideoSurfaceProvider) callBack).getPlayerState() == 1004
        || ((VideoSurfaceProvider) callBack).getPlayerState() == 1008) {
      getHolder().setFormat(PixelFormat.RGBA_8888);
      getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    } else {
      getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
  }

  @Override
  public int getSurfaceWidth() {
    return surfaceWidth;
  }

  @Override
  public int getSurfaceHeight() {
    return surfaceHeight;
  }

  @Override
  public SurfaceHolder getSurfaceHolder() {
    return surfaceHolder;
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    MediaLog.debug(TAG, "onConfigurationChanged");
    if (callBack != null) {
      ((VideoSurfaceProvider) callBack).onConfigChanged(newConfig);
    }
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    // The provider measures first. A true result means it has set the dimensions itself, for
    // example through setMeasuredSize, as View requires setMeasuredDimension to be called within
    // onMeasure.
    if (callBack == null || !(((VideoSurfaceProvider) callBack).onMeasure(
        widthMeasureSpec, heightMeasureSpec))) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public void release() {
    // Only the callback is cleared; the holder callback stays registered but returns early from
    // then on.
    callBack = null;
  }

  @Override
  public void setCallBack(final SurfaceCallback callBack) {
    this.callBack = callBack;
  }

  @Override
  public void setFixedSize(final int videoWidth, final int videoHeight) {
    getHolder().setFixedSize(videoWidth, videoHeight);
  }

  public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int width, int height) {
      if (callBack == null) {
        return;
      }
      MediaLog.debug(TAG, "surfaceChanged w = " + width + " h = " + height);
      // Keeps the screen on while this surface is showing.
      arg0.setKeepScreenOn(true);
      // The size is stored first, so it already holds the new values when the provider is
      // invalidated.
      surfaceWidth = width;
      surfaceHeight = height;
      ((VideoSurfaceProvider) callBack).invalidatePlayer();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
      if (callBack == null) {
        return;
      }
      MediaLog.debug(TAG, "surfaceCreated");
      // Kept for getSurfaceHolder until surfaceDestroyed clears it.
      surfaceHolder = holder;
      holder.addCallback(surfaceCallback);
      VideoPlayerControl player = ((VideoSurfaceProvider) callBack).player;
      if (player != null) {
        player.surfaceCreated();
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
      if (callBack == null) {
        return;
      }
      MediaLog.debug(TAG, "surfaceDestroyed");
      // Cleared before the player is told, so getSurfaceHolder returns null during and after
      // teardown.
      surfaceHolder = null;
      VideoPlayerControl player = ((VideoSurfaceProvider) callBack).player;
      if (player != null) {
        player.surfaceDestroyed();
      }
    }
  };

  public void setSurfaceWidth(int w) {
    surfaceWidth = w;
  }

  public void setSurfaceHeight(int h) {
    surfaceHeight = h;
  }
}
