package com.galrifen.base.log;

import android.util.Log;

/**
 * Runs after a flush and notes how many lines the printer has written.
 */
public class FlushFollowUpTask implements Runnable {
    private final LogPrinter printer;

    public FlushFollowUpTask(LogPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void run() {
        Log.i("VLog", "flushed " + printer.flushed + " lines");
    }
}
