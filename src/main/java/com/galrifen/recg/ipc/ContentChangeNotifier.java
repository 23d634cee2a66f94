/*
 * Posts a change notification on the update-fail URI so its content observers hear about it,
 * naming RemoteConfigClient.observer as the originator.
 */
package com.galrifen.recg.ipc;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public final class ContentChangeNotifier implements Runnable {
    public final Context context;

    public ContentChangeNotifier(Context context) {
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri updateFailUri2 = RemoteConfigClient.INSTANCE.getUpdateFailUri();
            // The originating observer is told only if it asks for self-notifications, and any
            // exception here is dropped silently.
            contentResolver.notifyChange(updateFailUri2, RemoteConfigClient.observer);
        } catch (Exception e) {
        }
    }
}
