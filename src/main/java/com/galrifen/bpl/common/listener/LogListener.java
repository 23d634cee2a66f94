/*
 * Receives tagged log output at four levels plus throwables, as held by LogUtils.
 */
package com.galrifen.bpl.common.listener;

public interface LogListener {
  void debug(String tag, String message);

  void info(String tag, String message);

  void warning(String tag, String message);

  void error(String tag, String message);

  void exception(String tag, Throwable tr);
}
