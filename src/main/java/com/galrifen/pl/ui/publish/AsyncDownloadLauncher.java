/*
 * Starts a download for a URL asynchronously, returning a Deferred boolean and taking success and
 * error callbacks.
 */
package com.galrifen.pl.ui.publish;

import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Deferred;

public interface AsyncDownloadLauncher {
    Deferred<Boolean> launchDownload(Context context, String downloadUrl, boolean retry, Function0<Unit> onSuccess,
            Function0<Unit> onError);
}
