/*
 * Creates threads named from a running count, starting at m3u8_thread_1.
 */
package com.galrifen.download;

import java.util.concurrent.ThreadFactory;

// m3u8模块线程工厂。工作线程从这里创建并命名
public final class M3u8ThreadFactory implements ThreadFactory {

    public int threadCount;

    @Override
    public Thread newThread(Runnable r) {
        // The count rises before naming, so the first thread gets 1, the next 2, and so on.
        threadCount ++;
        return new Thread(r, "m3u8_thread_" + threadCount);
    }
}
