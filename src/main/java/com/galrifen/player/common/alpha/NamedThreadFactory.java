/*
 * Creates threads whose names carry a rising number, so pool threads can be told apart.
 */
package com.galrifen.player.common.alpha;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    /**
     * Starts at 1, so the first thread is "Alpha Thread #1" and the next "#2"; getAndIncrement
     * keeps numbers distinct across concurrent calls.
     */
    public final AtomicInteger threadCounter = new AtomicInteger(1);

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, "Alpha Thread #" + threadCounter.getAndIncrement());
    }
}
