/*
 * Thread factory, used through one shared instance, that gives every thread the same fixed
 * dispatcher name and no other settings.
 */
package com.galrifen.download;

import java.util.concurrent.ThreadFactory;

public final class BtDispatcherThreadFactory implements ThreadFactory {

    public static final BtDispatcherThreadFactory INSTANCE = new BtDispatcherThreadFactory();

    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "download-bt-thread-dispatcher");
    }
}
