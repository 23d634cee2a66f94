/*
 * Posts a change notification on the update-success URI so its content observers hear about it,
 * naming RemoteConfigClient.observer as the originator.
 */
package com.galrifen.recg.ipc;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public final class ContentChangeNotifierAlt implements Runnable {
    public final Context context;

    public ContentChangeNotifierAlt(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri updateSuccUri2 = RemoteConfigClient.INSTANCE.getUpdateSuccUri();
            // The originating observer is told only if it asks for self-notifications, and any
            // exception here is dropped silently.
            contentResolver.notifyChange(updateSuccUri2, RemoteConfigClient.observer);
        } catch (Exception e) {
        }
    }
}
