/*
 * Runnable that reports an exception to its owner's player core: run prints the stack trace,
 * converts it to a string and, when the owner has a core, passes it to onError.
 */
package com.galrifen.bpl.local;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.StateProvider;
import com.galrifen.bpl.utils.MediaLog;

public class ErrorNotifier implements Runnable {
    public final NativeMediaPlayer owner;
    public final Exception exception;

    public ErrorNotifier(NativeMediaPlayer owner, Exception e) {
        this.owner = owner;
        this.exception = e;
    }

    @Override
    public void run() {
        this.exception.printStackTrace();
        String errorMessage = MediaLog.stackTraceToString(this.exception);
        StateProvider playerCore = owner.mPlayerCore;
        // The core is cast to MediaPlayerCore, so any other StateProvider here would throw
        // ClassCastException.
        if (playerCore != null) {
            ((MediaPlayerCore) playerCore).onError(1, 0, errorMessage,
                    100000);
        }
    }
}
