/*
 * Routes library log calls to a LogListener held through a weak reference, so the listener can be
 * garbage collected while the static field stays set. Error and exception calls fall back to
 * android.util.Log when no listener is reachable, while info and debug calls are dropped in that
 * case.
 */
package com.galrifen.bpl.utils;

import android.util.Log;

import com.galrifen.bpl.common.listener.LogListener;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.ref.WeakReference;

public final class MediaLog {
    /**
     * Assigned from outside; it can stay non-null after its listener is collected, which is why
     * getListener also checks the referent.
     */
    public static WeakReference<LogListener> listenerRef;

    public static void info(String tag, String msg) {
        final LogListener listener = getListener();
        if (listener != null) {
            listener.debug(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        final LogListener listener = getListener();
        if (listener != null) {
            listener.info(tag, msg);
        }
    }

    /**
     * String.valueOf turns a null message into the text "null", since Log.e does not accept a null
     * message.
     */
    public static void error(String tag, String msg) {
        final LogListener listener = getListener();
        if (listener != null) {
            listener.error(tag, msg);
        } else {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void logException(String tag, Throwable e) {
        final LogListener listener = getListener();
        if (listener != null) {
            listener.exception(tag, e);
        } else {
            Log.e(tag, stackTraceToString(e));
        }
    }

    /**
     * Returns null both when no reference was ever set and when the listener has been collected.
     */
    public static LogListener getListener() {
        if (listenerRef != null) {
            return listenerRef.get();
        }
        return null;
    }

    /**
     * Captures printStackTrace output, causes included, as one String; e must not be null.
     */
    public static String stackTraceToString(Throwable e) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        e.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }
}
