package app.download.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runs the ad downloader's downloads, three at a time, the rest waiting in order. */
public class DownloadQueue extends ThreadPoolExecutor {
    public DownloadQueue() {
        super(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        allowCoreThreadTimeOut(true);
    }
}
