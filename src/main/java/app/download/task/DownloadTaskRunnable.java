package app.download.task;

import app.ads.core.storage.entity.DownloadRecord;

/** Tells a download's listeners, on the main thread, that it was cancelled. */
public final class DownloadTaskRunnable implements Runnable {
    public final AdItem item;
    public final DownloadRecord record;

    public DownloadTaskRunnable(AdItem item, DownloadRecord record) {
        this.item = item;
        this.record = record;
    }

    @Override
    public void run() {
        for (DownloadTaskListener l : item.holders.values()) {
            l.cancel(record);
        }
    }
}
