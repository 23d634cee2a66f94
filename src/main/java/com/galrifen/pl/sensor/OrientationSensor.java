/*
 * Converts OrientationEventListener degrees into the four OrientationHandler codes and notifies
 * its callback only when the code changes. Narrow bands around 0, 90, 180 and 270 degrees decide a
 * code. Angles between the bands keep the current code, so small wobbles do not cause flips.
 */
package com.galrifen.pl.sensor;

import android.content.Context;
import android.view.OrientationEventListener;

import com.galrifen.pl.sensor.AutoRotateController.OrientationHandler;

public class OrientationSensor {
  
  public OrientationEventListener orientationListener;
  public OrientationCallback listener;
  
  public interface OrientationCallback {
    void onOrientationChanged(int orientation);
  }

  /**
   * previousOrientation holds the code before the last change, and rawDegrees holds the last
   * non-negative reading.
   */
  public int previousOrientation = OrientationHandler.ORIENTATION_UNKNOWN;
  public int orientation = OrientationHandler.ORIENTATION_UNKNOWN;
  public int rawDegrees = -1;

  public OrientationSensor(Context context) {
    orientationListener = new OrientationEventListener(context) {
      @Override
      public void onOrientationChanged(int degrees) {
        // Negative readings, which the platform sends when the device lies flat, are dropped
        // without changing any state.
        if (degrees < 0) return;
        
        int past = rawDegrees;
        
        rawDegrees = degrees;
        int current = orientation;

        // Bands: below 5 or above 355 gives TOP, 85-95 gives LEFT, 175-185 gives BOTTOM and
        // 265-275 gives RIGHT. Each check lists every code except its target, so it switches only
        // when the code differs. Example: from TOP, 90 gives LEFT, 60 keeps LEFT and 3 gives TOP.
        if (degrees >= 5 && degrees <= 355) {
          if (degrees >= 175 && degrees <= 185) {
            if (current == OrientationHandler.LEFT_ORIENTATION
                || current == OrientationHandler.RIGHT_ORIENTATION
                || current == OrientationHandler.TOP_ORIENTATION
                || current == OrientationHandler.ORIENTATION_UNKNOWN) {
              orientation = OrientationHandler.BOTTOM_ORIENTATION;
            }
          } else if (degrees >= 85 && degrees <= 95) {
            if (current == OrientationHandler.TOP_ORIENTATION
                || current == OrientationHandler.BOTTOM_ORIENTATION
                || current == OrientationHandler.RIGHT_ORIENTATION
                || current == OrientationHandler.ORIENTATION_UNKNOWN) {
              orientation = OrientationHandler.LEFT_ORIENTATION;
            }
          } else if (degrees >= 265 && degrees <= 275) {
            if (current == OrientationHandler.TOP_ORIENTATION
                || current == OrientationHandler.BOTTOM_ORIENTATION
                || current == OrientationHandler.LEFT_ORIENTATION
                || current == OrientationHandler.ORIENTATION_UNKNOWN) {
              orientation = OrientationHandler.RIGHT_ORIENTATION;
            }
          }
        } else if (current == OrientationHandler.LEFT_ORIENTATION
            || current == OrientationHandler.RIGHT_ORIENTATION
            || current == OrientationHandler.BOTTOM_ORIENTATION
            || current == OrientationHandler.ORIENTATION_UNKNOWN) {
          orientation = OrientationHandler.TOP_ORIENTATION;
        }
        
        // previousOrientation and the callback change only on a real transition; with a null
        // listener the notification is just skipped.
        if (current != orientation) {
          previousOrientation = current;

          if (listener != null) {
            listener.onOrientationChanged(orientation);
          }

        }

      }
    };
  }
}
