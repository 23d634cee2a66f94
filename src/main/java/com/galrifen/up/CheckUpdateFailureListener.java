/*
 * Failure handler for a Play Core update check. It logs the exception and passes false to the
 * callback, the same answer CheckUpdateSuccessListener gives when no update is found.
 */
package com.galrifen.up;

import com.google.android.play.core.tasks.OnFailureListener;

import kotlin.jvm.functions.Function1;

public final class CheckUpdateFailureListener implements OnFailureListener {
    public final Function1 callback;

    public CheckUpdateFailureListener(Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onFailure(Exception e) {
        com.didiglobal.booster.instrument.c.logError("BaseUpdater", "update check exception " + e, e);
        this.callback.invoke(false);
    }
}
