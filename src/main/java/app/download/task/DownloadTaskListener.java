/*
 * Base class for download lifecycle callbacks. A subclass keeps the object it serves in target and
 * receives attach, pause, resume, cancel and complete events, each with the affected record.
 */
package app.download.task;

import app.ads.core.storage.entity.DownloadRecord;

public abstract class DownloadTaskListener {
    public final Object target;

    public DownloadTaskListener(Object target) {
        this.target = target;
    }

    public abstract void attach(Object target, DownloadRecord downloadRecord);

    public abstract void pause(DownloadRecord downloadRecord);

    public abstract void resume(DownloadRecord downloadRecord);

    public abstract void cancel(DownloadRecord downloadRecord);

    public abstract void complete(DownloadRecord downloadRecord);
}
