/*
 * Hooks for a crash analytics backend: initialisation, named events with a Bundle, messages and
 * exceptions.
 */
package com.galrifen.player.utils.crash;

import android.content.Context;
import android.os.Bundle;

public interface CrashAnalytics {
    void init();
    void logEvent(Context context, String name, Bundle bundle);
    void log(String msg);
    void logException(Throwable ex);
}
