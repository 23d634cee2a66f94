/*
 * When a media scan completes, broadcasts the MEDIA_SCANNER_SCAN_FILE action through the stored
 * context, carrying the scanned content URI. The path argument is not used.
 */
package com.galrifen.player.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

public final class MediaScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
    public final Context context;

    public MediaScanCompletedListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onScanCompleted(String path, Uri uri) {
        // If the scan failed, the Uri can be null, and the intent then goes out with no data.
        this.context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
    }
}
