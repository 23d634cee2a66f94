package com.galrifen.bpl.danmaku.utils;

import com.galrifen.bpl.danmaku.model.TextMeasurer;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;

/**
 * Danmaku waiting to be placed by the draw task. added remembers every item ever queued, so one
 * item is queued once; pending is what the draw task polls. Callers may lock on the monitor.
 */
public class DanmakuMonitor {
    public final Set<TextMeasurer> added = new HashSet<>();
    public final Queue<TextMeasurer> pending = new LinkedList<>();

    public synchronized TextMeasurer poll() {
        return pending.poll();
    }

    /** Puts back items that are not due yet. */
    public synchronized void release(List<TextMeasurer> items) {
        pending.addAll(items);
    }

    public synchronized void addDanmakus(List<TextMeasurer> items) {
        for (TextMeasurer item : items) {
            if (added.add(item)) {
                pending.offer(item);
            }
        }
    }

    public synchronized void reset() {
        pending.clear();
        added.clear();
    }
}
