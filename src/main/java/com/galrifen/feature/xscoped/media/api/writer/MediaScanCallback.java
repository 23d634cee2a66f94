/*
 * Bridges a MediaScannerConnection scan callback to a coroutine by resuming the stored
 * Continuation with the scanned Uri, then logging path and Uri.
 */
package com.galrifen.feature.xscoped.media.api.writer;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.galrifen.base.utils.CommonUtils;

import kotlin.coroutines.Continuation;

public final class MediaScanCallback implements MediaScannerConnection.OnScanCompletedListener {


    public MediaScanCallback(Continuation continuation)
    {
     this.continuation=continuation;
    }

    @Override
    public final void onScanCompleted(String path , Uri uri) {
        // uri is null when the scanner could not add the file, and the caller then resumes with
        // null.
        this.continuation.resumeWith(uri);
        CommonUtils.logScopedInfo("DefaultMediaStoreApi ->notifyMediaAdd sucess result  path  = "+path+"  uri = "+uri);
    }

    public final Continuation continuation;

}
