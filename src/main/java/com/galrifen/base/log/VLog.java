/*
 * Static logging front end that forwards each message, with a priority and sometimes a tag, to the
 * shared logger. Every method casts that logger to LogPrinter. Tagged variants derive a tag with
 * tagOf and set it on the printer before logging. flushLogs queues flushing work on the printer's
 * executor.
 */
package com.galrifen.base.log;

import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.ScheduledExecutorService;

public final class VLog {

  /**
   * Replacing this with a sink that is not a LogPrinter makes every method here throw
   * ClassCastException.
   */
  public static LogSink logger = new LogPrinter();

  public static void info(String content, Object... args) {
    ((LogPrinter) logger).log(Log.VERBOSE, null, content, args);
  }

  public static void infoTagged(Object tag, String content, Object... args) {
    ((LogPrinter) logger).setTag(tagOf(tag));
    ((LogPrinter) logger).log(Log.VERBOSE, null, content, args);
  }

  public static void debug(String content, Object... args) {
    ((LogPrinter) logger).log(Log.WARN, null, content, args);
  }

  public static void debugTagged(Object tag, String content, Object... args) {
    ((LogPrinter) logger).setTag(tagOf(tag));
    ((LogPrinter) logger).log(Log.WARN, null, content, args);
  }

  /**
   * Null gives "VLog", a String is used as is, and any other object gives its class's simple name;
   * an anonymous class has an empty simple name, so for a class named a.b.Outer$1 the text after
   * the last dot, "Outer$1", is used.
   */
  public static String tagOf(Object tag) {
    if (tag == null) {
      return "VLog";
    }
    String tagName;
    if (tag instanceof String) {
      tagName = (String) tag;
    } else {
      String simpleName = tag.getClass().getSimpleName();
      tagName = "";
      try {
        // fall back to the last part of the full class name
        tagName = TextUtils.isEmpty(simpleName)
            ? tag.getClass().getName().
                substring(tag.getClass().getName().lastIndexOf(".") + 1)
            : simpleName;
      } catch (Exception ignored) {
      }
    }
    return tagName;
  }

  public static void flushLogs() {
    LogPrinter printer = (LogPrinter) logger;
    ScheduledExecutorService executor = LogPrinter.executor;
    // Both tasks get the same printer and are submitted in this order, the flush first.
    executor.execute(new FlushTask(printer));
    executor.execute(new FlushFollowUpTask((LogPrinter) logger));
  }

  public static void warnTagged(Object tag, String content, Object... args) {
    ((LogPrinter) logger).setTag(tagOf(tag));
    ((LogPrinter) logger).log(Log.INFO, null, content, args);
  }
}
