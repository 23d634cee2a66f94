/*
 * Common contract that lets player code drive either a SurfaceView-backed or a TextureView-backed
 * video view through the same sizing, rotation, callback, setup and release calls.
 */
package com.galrifen.bpl.surface;

import android.view.SurfaceHolder;
import android.view.View;

public interface VideoSurface {
  public void updateFixedSize();

  public void rotate(int videoWidth, int videoHeight, int rotation);

  public void setMeasuredSize(int measureWidth, int measureHeight);

  public void initSurface();

  public void setCallBack(SurfaceCallback callBack);

  public View getSurfaceView();

  public int getSurfaceType();

  public void setFixedSize(int videoWidth, int videoHeight);

  public int getSurfaceWidth();

  public int getSurfaceHeight();

  public SurfaceHolder getSurfaceHolder();

  public void release();

  /**
   * Empty marker type; both view classes cast it to VideoSurfaceProvider.
   */
  interface SurfaceCallback {
  }
}
