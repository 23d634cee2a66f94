package com.galrifen.base.log;

import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Prints VLog's lines to logcat under the current tag.
 */
public class LogPrinter implements LogSink {
  public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
  public String tag = "VLog";

  public void setTag(String tag) {
    this.tag = tag;
  }

  public void log(int level, Throwable t, String content, Object... args) {
    String message = args == null || args.length == 0 ? content : String.format(content, args);
    Log.println(level, tag, t == null ? message : message + '\n' + Log.getStackTraceString(t));
  }

  /** Logcat takes each line at once, so there is nothing held back to write. */
  public void flush() {
  }
}
