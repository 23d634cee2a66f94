/*
 * Adapts the bpl LogListener interface by passing each tag and message to a static method of c.
 * The exception method passes an empty message together with the throwable.
 */
package com.galrifen.pl.log;

import com.didiglobal.booster.instrument.c;

public class LogListener implements com.galrifen.bpl.common.listener.LogListener {

  @Override
  public void debug(String tag, String msg) {
    c.logInfo(tag, msg);
  }

  @Override
  public void error(String tag, String msg) {
    c.logError(tag, msg);
  }

  @Override
  public void info(String tag, String msg) {
    c.logDebug(tag, msg);
  }

  @Override
  public void warning(String tag, String msg) {
    c.logWarn(tag, msg);
  }

  @Override
  public void exception(String tag, Throwable t) {
    c.logError(tag, "", t);
  }
}
