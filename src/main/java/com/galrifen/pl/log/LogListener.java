package com.galrifen.pl.log;

import com.didiglobal.booster.instrument.c;

/**
 * Forwards each log level to its own method of c; exceptions are passed along with an empty
 * message.
 */
public class LogListener implements com.galrifen.bpl.common.listener.LogListener {

  @Override
  public void debug(String tag, String msg) {
    c.B(tag, msg);
  }

  @Override
  public void error(String tag, String msg) {
    c.H(tag, msg);
  }

  @Override
  public void info(String tag, String msg) {
    c.w0(tag, msg);
  }

  @Override
  public void warning(String tag, String msg) {
    c.y1(tag, msg);
  }

  @Override
  public void exception(String tag, Throwable t) {
    c.G(tag, "", t);
  }
}
