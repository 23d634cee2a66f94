/*
 * Listens for video content changes and passes each one to a shared refresh task from
 * MediaVideoSource. Each onChange logs, stores the changed Uri on the task and posts it to
 * MediaVideoSource's main handler, so the refresh runs there.
 */
package com.galrifen.md.mediasource;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class VideoMediaObserver extends ContentObserver {
    public final MediaVideoSource.RefreshRunnable task;

    public VideoMediaObserver(MediaVideoSource.RefreshRunnable runnable, Handler handler) {
        super(handler);
        this.task = runnable;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        com.didiglobal.booster.instrument.c.logInfo("xmedia", "media_observer onChange");
        MediaVideoSource.RefreshRunnable runnable = this.task;
        runnable.setUri(uri);
        MediaVideoSource.Companion.getMainHandler().post(runnable);
    }
}
