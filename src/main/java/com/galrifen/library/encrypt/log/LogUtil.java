/*
 * Thin helpers over android.util.Log: logError logs at error level, and stackTraceToString renders
 * a throwable's full trace as a string.
 */
package com.galrifen.library.encrypt.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public final class LogUtil {

    public static void logError(String tag, String message) {
        // String.valueOf turns a null message into "null".
        Log.e(tag, String.valueOf(message));
    }

    public static String stackTraceToString(Throwable tr) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw, true);
        tr.printStackTrace(pw);
        pw.flush();
        sw.flush();
        return sw.toString();
    }

}
