/*
 * Task that runs the parser's index load on the current thread, records that thread in the parser,
 * and reports how long the load took.
 */
package com.google.android.exoplayer2.extractor.mkv;

import android.os.SystemClock;

import com.google.android.exoplayer2.ParserException;
import com.galrifen.bpl.common.task.NormalTask;

public class ParseTimeTask extends NormalTask {

    public final MkvParser parser;

    public ParseTimeTask(MkvParser parser) {
        this.parser = parser;
    }

    @Override
    public void run() {
        parser.loadThread = Thread.currentThread();
        long startTime = SystemClock.elapsedRealtime();
        parser.loadIndex();
        // The elapsed milliseconds go to the listener as a string element with id 11111, and a
        // ParserException from it is only logged.
        long loadCost = SystemClock.elapsedRealtime() - startTime;
        if (parser.listener != null) {
            try {
                ((MkvExtractor.InnerEbmlProcessor) parser.listener).stringElement(11111, String.valueOf(loadCost));
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }
    }
}
