package com.galrifen.bpl.danmaku.utils;

/**
 * The one danmaku clock, in playback milliseconds. The draw loop advances currentTime by the real
 * time each frame takes and compares it with each danmaku's start and end time; a seek or a start
 * resets it. Callers lock on the instance while they write it.
 */
public class DanmakuClock {
    private static final DanmakuClock INSTANCE = new DanmakuClock();

    public volatile long currentTime;
    /**
     * Playback position at which the user's own danmaku was sent.
     */
    public volatile long offset;

    public static DanmakuClock getInstance() {
        return INSTANCE;
    }

    public synchronized void reset(long time) {
        currentTime = time;
    }
}
