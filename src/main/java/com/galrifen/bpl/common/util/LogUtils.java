/*
 * Routes log messages to a LogListener held only by weak reference, so a listener that has been
 * garbage collected stops receiving output. Errors fall back to android.util.Log when no listener
 * is present, while debug and info are then dropped.
 */
package com.galrifen.bpl.common.util;

import android.util.Log;

import com.galrifen.bpl.common.listener.LogListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

public class LogUtils {
  /**
   * A null or cleared reference makes getListener return null.
   */
  public static WeakReference<LogListener> listenerRef;

  /**
   * Renders the full stack trace, causes included, into a string.
   */
  public static String getStackTrace(Throwable t) {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw, true);
    t.printStackTrace(pw);
    pw.flush();
    sw.flush();
    return sw.toString();
  }

  public static LogListener getListener() {
    return LogUtils.listenerRef != null ? LogUtils.listenerRef.get() : null;
  }

  public static void error(String tag, String message) {
    LogListener logListener = getListener();
    if (logListener != null) {
      logListener.error(tag, message);
    } else {
      // String.valueOf turns a null message into the text "null".
      Log.e(tag, String.valueOf(message));
    }
  }

  public static void debug(String tag, String message) {
    LogListener logListener = getListener();
    if (logListener != null) {
      logListener.debug(tag, message);
    }
  }

  public static void info(String tag, String message) {
    LogListener logListener = getListener();
    if (logListener != null) {
      logListener.info(tag, message);
    }
  }
}
