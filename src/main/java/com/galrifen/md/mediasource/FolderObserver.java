/*
 * Watches a path with Android's FileObserver and reports every event to a two-argument listener.
 * The listener gets the folder path given at construction and the event's path, which is never
 * null; the event code is only logged and is not passed on.
 */
package com.galrifen.md.mediasource;

import android.os.FileObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public final class FolderObserver extends FileObserver {
    public final String folderPath;
    public final Function2<? super String, ? super String, Unit> listener;

    /**
     * folderPath is what the listener receives, while path and mask are what FileObserver watches;
     * they are separate arguments.
     */
    public FolderObserver(String folderPath, Function2<? super String, ? super String, Unit> listener, String path, int mask) {
        super(path, mask);
        this.folderPath = folderPath;
        this.listener = listener;
    }

    @Override // android.os.FileObserver
    public void onEvent(int event, String path) {
        com.didiglobal.booster.instrument.c.logInfo("xmedia", "fileObserver onEvent ->  event = " + event + " folderPath = " + this.folderPath + "  path = " + path);
        String folder = this.folderPath;
        // FileObserver can deliver a null path, which becomes an empty string so the listener
        // always gets a non-null value.
        if (path == null) {
            path = "";
        }
        this.listener.invoke(folder, path);
    }
}
