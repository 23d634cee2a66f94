/*
 * Turns raw device orientation into debounced left, right, top and bottom events for the player
 * host. OrientationSensor reports each new orientation to sensorCallback, which stores it and
 * reschedules rotationCheckTask 500 ms later on the main thread. The task fires the host callback
 * only if the sensor still shows that orientation and auto-rotate is on or forceRotate is set.
 * startListening and stopListening pair up through sensorActive: start registers an observer for
 * the system auto-rotate switch, whose listener enables or disables the sensor as it changes, and
 * stop disables the sensor and unregisters that observer.
 */
package com.galrifen.pl.sensor;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.pl.host.PlayerHost;
import com.galrifen.pl.publish.MediaPlayerManager;
import com.galrifen.pl.publish.PlayerManagerParams;

public class AutoRotateController {

  public Handler handler;
  public SettingsObserverHub settingsObserverHub;
  public boolean autoRotateEnabled = false;
  public boolean sensorActive = false;
  public boolean forceRotate = false;
  /**
   * Starts at ORIENTATION_UNKNOWN and holds the last orientation the sensor reported, which the
   * delayed check compares with the live value.
   */
  public int pendingOrientation = OrientationHandler.ORIENTATION_UNKNOWN;
  public Context context;
  public OrientationHandler orientationHandler;
  public OrientationSensor orientationSensor;
  public OrientationSensor.OrientationCallback sensorCallback = new OrientationSensor.OrientationCallback() {
    @Override
    public void onOrientationChanged(int orientation) {
      // report the new orientation only after it stayed the same for a short while
      if (pendingOrientation != orientation) {
        // Removing before posting keeps at most one check queued. Example: LEFT at 0 ms, then
        // RIGHT at 200 ms, drops the first check and runs one at 700 ms, which reports RIGHT if
        // the sensor still reads it.
        pendingOrientation = orientation;
        handler.removeCallbacks(rotationCheckTask);
        handler.postDelayed(rotationCheckTask, 500L);
      }
    }
  };
  public RotationCheckTask rotationCheckTask = new RotationCheckTask();
	
  /**
   * Keeps the application context rather than the caller's, and builds the handler on the main
   * looper, so checks run there whatever thread constructs this.
   */
  public AutoRotateController(Context context) {
    this.context = context.getApplicationContext();
    orientationSensor = new OrientationSensor(this.context);
    orientationSensor.listener = sensorCallback;
    settingsObserverHub = new SettingsObserverHub(this.context);
	handler = new Handler(Looper.getMainLooper());
  }

  public SettingsObserverHub.SettingChangeListener settingListener = new SettingsObserverHub.SettingChangeListener() {
      @Override
      public boolean allowSelfNotifications() {
	  // Returning false makes the hub's observer refuse self-change notifications.
	  return false;
      }

      @Override
      public void onSettingChanged(boolean selfChange, Uri uri) {
        // Acts only on the auto-rotate setting's URI, and only when the re-read value differs from
        // the cached one. Turning it on sets sensorActive and enables the sensor; turning it off
        // disables the sensor but leaves sensorActive as it was.
        if (Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION).toString().equals
            (uri.toString())) {
          boolean oldOrientationLocked = autoRotateEnabled;
          boolean orientationLocked = isAutoRotateOn(true);
          if ((oldOrientationLocked && orientationLocked) || (!oldOrientationLocked && !orientationLocked)) {
          } else {
            if (orientationLocked) {
              sensorActive = true;
              if (orientationSensor != null) {
                orientationSensor.orientationListener.enable();
              }
            } else {
              if (orientationSensor != null) {
                orientationSensor.orientationListener.disable();
              }
            }
          }

        }

      }

      @Override
      public void onChange(boolean selfChange) {
      }
    };

  /**
   * With refresh false, returns the cached value. With true, reads ACCELEROMETER_ROTATION, caches
   * whether it equals 1 and returns that, treating a missing setting as off.
   */
  public boolean isAutoRotateOn(boolean refresh) {
    if (!refresh) {
      return autoRotateEnabled;
    }
    
    try {
      autoRotateEnabled =
          Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION)
          == 1;
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
      autoRotateEnabled = false;
    }
    return autoRotateEnabled;
  }

  public void stopListening() {
    // sensorActive makes repeated stops no-ops; only a start that has run is undone.
    if (!sensorActive) return;
    
    sensorActive = false;
    if (orientationSensor != null) {
      orientationSensor.orientationListener.disable();
    }
    
    if (settingsObserverHub != null) {
      Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
      // Removes the entries stored under the URI string, the same key startListening used.
      SettingsObserverHub.SettingObserver observer = settingsObserverHub.observers.remove(uri.toString());
      if (observer != null) {
        settingsObserverHub.resolver.unregisterContentObserver(observer);
      }
      settingsObserverHub.listeners.remove(uri.toString());
    }
    
  }

  public void startListening() {
    if (sensorActive) return;
    
    sensorActive = true;
    // The sensor is enabled now only if auto-rotate is on or forceRotate is set. The observer is
    // registered either way, so turning auto-rotate on later enables the sensor.
    if (isAutoRotateOn(true) || forceRotate) {
      if (orientationSensor != null) {
        orientationSensor.orientationListener.enable();
      }
    }
    
    if (settingsObserverHub != null) {
      SettingsObserverHub.SettingChangeListener listener = settingListener;
      Uri uri = Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION);
      // A new observer is created on each start and delivers on the hub's handler; it finds its
      // listener through the listeners map when notified.
      SettingsObserverHub.SettingObserver observer =
          settingsObserverHub.new SettingObserver(uri.toString(), settingsObserverHub.handler);
      settingsObserverHub.resolver.registerContentObserver(uri, false, observer);
      settingsObserverHub.observers.put(uri.toString(), observer);
      settingsObserverHub.listeners.put(uri.toString(), listener);
    }

  }

  public interface OrientationHandler {
    int ORIENTATION_UNKNOWN = 79999;
    int TOP_ORIENTATION = 80000;
    int BOTTOM_ORIENTATION = 80001;
    int LEFT_ORIENTATION = 80002;
    int RIGHT_ORIENTATION = 80003;

    MediaPlayerManager getPlayerManager();
  }

  public class RotationCheckTask implements Runnable {

      @Override
      public void run() {
        // Gives up if the sensor or orientationHandler is missing, auto-rotate is off without
        // forceRotate, or the context is missing or a finishing activity. Auto-rotate is re-read
        // from settings on every run.
        if (orientationSensor == null
            || (!isAutoRotateOn(true) && !forceRotate)
            || context == null || (context instanceof Activity && ((Activity) context)
            .isFinishing())
            || orientationHandler == null) {
          return;
        }
        
        // Fires only when the sensor still reads the pending value. Each orientation then goes to
        // its own PlayerHost method, skipped when the manager has no params or no callback.
        if (orientationSensor.orientation == pendingOrientation) {
          if (pendingOrientation == OrientationHandler.LEFT_ORIENTATION) {
            MediaLog.info("QT_MediaPlayerManager", "onLeftOrientation");
            PlayerManagerParams.PlayerConfig params = orientationHandler.getPlayerManager().params;
            if (params != null) {
              PlayerHost callBack = params.callBack;
              if (callBack != null) {
                callBack.onLeftOrientation();
              }
            }
          } else if (pendingOrientation == OrientationHandler.RIGHT_ORIENTATION) {
            MediaLog.info("QT_MediaPlayerManager", "onRightOrientation");
            PlayerManagerParams.PlayerConfig params = orientationHandler.getPlayerManager().params;
            if (params != null) {
              PlayerHost callBack = params.callBack;
              if (callBack != null) {
                callBack.onRightOrientation();
              }
            }
          } else if (pendingOrientation == OrientationHandler.TOP_ORIENTATION) {
            MediaLog.info("QT_MediaPlayerManager", "onTopOrientation");
            PlayerManagerParams.PlayerConfig params = orientationHandler.getPlayerManager().params;
            if (params != null) {
              PlayerHost callBack = params.callBack;
              if (callBack != null) {
                callBack.onTopOrientation();
              }
            }
          } else if (pendingOrientation == OrientationHandler.BOTTOM_ORIENTATION) {
            MediaLog.info("QT_MediaPlayerManager", "onBottomOrientation");
            PlayerManagerParams.PlayerConfig params = orientationHandler.getPlayerManager().params;
            if (params != null) {
              PlayerHost callBack = params.callBack;
              if (callBack != null) {
                callBack.onBottomOrientation();
              }
            }
          }
          
        }
        
      }
    }

}
