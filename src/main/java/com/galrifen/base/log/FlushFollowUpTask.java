package com.galrifen.base.log;

public class FlushFollowUpTask implements Runnable {
  public final LogPrinter printer;

  public FlushFollowUpTask(LogPrinter printer) {
    this.printer = printer;
  }

  @Override
  public void run() {
    printer.flush();
  }
}
