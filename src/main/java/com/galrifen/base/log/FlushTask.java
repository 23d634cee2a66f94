package com.galrifen.base.log;

public class FlushTask implements Runnable {
  public final LogPrinter printer;

  public FlushTask(LogPrinter printer) {
    this.printer = printer;
  }

  @Override
  public void run() {
    printer.flush();
  }
}
