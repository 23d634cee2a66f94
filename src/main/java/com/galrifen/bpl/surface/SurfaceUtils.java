/*
 * Static rotation helper that VideoSurfaceView.rotate forwards its arguments to.
 */
package com.galrifen.bpl.surface;

public final class SurfaceUtils {
  public static void applyRotation(final VideoSurface tv, int videoWidth, int videoHeight,
      int rotation) {
  }
}
