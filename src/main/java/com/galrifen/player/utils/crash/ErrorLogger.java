/*
 * Network error callback that writes the throwable and optional description as one line through
 * CrashUtils.log; a null desc prints as "null".
 */
package com.galrifen.player.utils.crash;

import androidx.annotation.Nullable;

import com.galrifen.nw.publish.config.ErrorCallback;

public class ErrorLogger implements ErrorCallback {
    @Override
    public void onError(Throwable error, @Nullable String desc) {
        CrashUtils.log("on error="+error+" desc=" + desc);
    }
}
