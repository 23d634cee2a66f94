/*
 * Listens for audio content changes and hands each change to a shared refresh task. Each onChange
 * logs, stores the changed Uri on the task and posts the task to the main handler of
 * MediaStoreAudioSource, so the refresh runs on that handler's thread.
 */
package com.galrifen.md.mediasource;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

public final class AudioMediaObserver extends ContentObserver {
    public final MediaStoreAudioSource.RefreshRunnable task;

    public AudioMediaObserver(MediaStoreAudioSource.RefreshRunnable runnable, Handler handler) {
        // This handler only decides which thread delivers onChange; the refresh itself goes
        // through the main handler.
        super(handler);
        this.task = runnable;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        com.didiglobal.booster.instrument.c.logInfo("xmedia", "audio media_observer onChange");
        MediaStoreAudioSource.RefreshRunnable runnable = this.task;
        runnable.setUri(uri);
        MediaStoreAudioSource.Companion.getMainHandler().post(runnable);
    }
}
