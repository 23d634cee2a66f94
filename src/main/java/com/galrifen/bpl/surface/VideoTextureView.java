/*
 * TextureView-based video surface that listens to its own SurfaceTexture and wraps it in a Surface
 * when it becomes available. It passes size, configuration, detach and destroy events on to a
 * VideoSurfaceProvider and its player. setCallBack has to come before initSurface, because only
 * initSurface installs the texture listener, and only when a callback is present. The surface
 * field lives from onSurfaceTextureAvailable until onSurfaceTextureDestroyed or release. Sizing
 * requests become layout passes, with measurement left to the provider through onMeasure.
 */
package com.galrifen.bpl.surface;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import com.galrifen.bpl.utils.MediaLog;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) public class VideoTextureView
    extends TextureView implements VideoSurface, TextureView.SurfaceTextureListener {
  public String TAG = "QT_VideoTextureView";
  public SurfaceCallback callBack;
  public int rotation;
  /**
   * True from setCallBack until release; it only controls whether configuration changes are passed
   * on.
   */
  public boolean callBackSet;
  public int surfaceWidth;
  public int surfaceHeight;
  public Surface surface;

  public VideoTextureView(Context context) {
    super(context);
  }

  public VideoTextureView(Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  public VideoTextureView(Context context, final AttributeSet attrs, final int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public View getSurfaceView() {
    return this;
  }

  @Override
  public int getSurfaceType() {
    // 1 marks this TextureView-backed kind; getSurfaceHolder returns null for it.
    return 1;
  }

  @Override
  public void setBackgroundDrawable(Drawable background) {
    // From API 24 TextureView throws when given a background drawable, so a drawable is passed on
    // only below that level, and null never is.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && background != null) {
      super.setBackgroundDrawable(background);
    }
  }

  @Override
  public void updateFixedSize() {

  }

  @Override
  public void rotate(int videoWidth, int videoHeight, int rotation) {
    // The angle is stored on every call, but the view is turned only for player state 1004 on
    // versions before Lollipop with a 90 or 270 angle. callBack must already be set, because it is
    // cast and dereferenced without a check.
    this.rotation = rotation;
    if (((VideoSurfaceProvider) callBack).getPlayerState() == 1004 &&
        Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      if (rotation == 90 || rotation == 270) {
        setRotation(rotation);
        requestLayout();
        MediaLog.error(TAG, "rotate==" + rotation);
      }
    }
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
    setSurfaceTextureListener(this);
  }

  @Override
  public void setFixedSize(int videoWidth, int videoHeight) {
    MediaLog.info(TAG, "setFixedSize");
    // The requested size is ignored; a new layout pass lets onMeasure and the provider size the
    // view.
    requestLayout();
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
    return null;
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    MediaLog.debug(TAG, "onConfigurationChanged");
    // Forwarding stops once release clears callBackSet, even though callBack itself is kept.
    if (callBackSet && callBack != null) {
      ((VideoSurfaceProvider) callBack).onConfigChanged(newConfig);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();

    MediaLog.debug(TAG, "onDetachedFromWindow");
    // Runs whenever a callback is present, whatever the value of callBackSet.
    if (callBack != null) {
      VideoSurfaceProvider provider = (VideoSurfaceProvider) callBack;
      MediaLog.info("QT_SurfaceProvider", "onSurfaceDetachedFromWindow");
      VideoPlayerControl player = provider.player;
      if (player != null) {
        player.onSurfaceDetachedFromWindow();
      }
    }
  }

  @Override
  public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
    if (callBack == null || !(((VideoSurfaceProvider) callBack).onMeasure(
        widthMeasureSpec, heightMeasureSpec))) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
  }

  @Override
  public void setCallBack(final SurfaceCallback callBack) {
    this.callBack = callBack;
    callBackSet = true;
  }

  @Override
  public void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture, final int width,
      final int height) {
    MediaLog.debug(TAG, "onSurfaceTextureAvailable");
    // Without a callback no Surface is created, so the player is never told about this texture.
    if (callBack == null) {
      return;
    }
    surface = new Surface(surfaceTexture);
    surfaceWidth = width;
    surfaceHeight = height;
    // Exceptions from the player or provider are logged here instead of propagating into the
    // view's listener dispatch.
    try {
      VideoPlayerControl player = ((VideoSurfaceProvider) callBack).player;
      if (player != null) {
        player.surfaceCreated();
      }
      ((VideoSurfaceProvider) callBack).invalidatePlayer();
    } catch (Exception e) {
      MediaLog.error(TAG, "available error=" + e.toString());
    }
  }

  @Override
  public boolean onSurfaceTextureDestroyed(final SurfaceTexture surfaceTexture) {
    MediaLog.debug(TAG, "onSurfaceTextureDestroyed");
    // Both the texture and the Surface wrapping it are released before the player is told the
    // surface is gone.
    if (surfaceTexture != null) {
      surfaceTexture.release();
    }
    if (surface != null) {
      surface.release();
    }
    surface = null;
    if (callBack != null) {
      VideoPlayerControl player = ((VideoSurfaceProvider) callBack).player;
      if (player != null) {
        player.surfaceDestroyed();
      }
    }
    // Returning true tells TextureView that nothing more will be rendered into this
    // SurfaceTexture.
    return true;
  }

  @Override
  public void onSurfaceTextureSizeChanged(final SurfaceTexture surfaceTexture, final int width,
      final int height) {
    if (callBack == null) {
      return;
    }
    MediaLog.debug(TAG, "onSurfaceTextureSizeChanged width = " + width + " height = " + height);
    surfaceWidth = width;
    surfaceHeight = height;
    ((VideoSurfaceProvider) callBack).invalidatePlayer();
  }

  @Override
  public void onSurfaceTextureUpdated(final SurfaceTexture surfaceTexture) {

  }

  @Override
  public void release() {
    try {
      // A failed release is only printed; finally makes sure surface is null afterwards, so
      // onSurfaceTextureDestroyed will not release it again.
      if (surface != null) surface.release();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      surface = null;
    }
    callBackSet = false;
  }

  public void setSurfaceWidth(int w) {
    surfaceWidth = w;
  }

  public void setSurfaceHeight(int h) {
    surfaceHeight = h;
  }
}
