package com.galrifen.base.log;

/**
 * Writes out every line the printer has queued.
 */
public class FlushTask implements Runnable {
    private final LogPrinter printer;

    public FlushTask(LogPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void run() {
        printer.flush();
    }
}
