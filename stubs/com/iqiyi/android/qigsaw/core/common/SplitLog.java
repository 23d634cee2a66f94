// Stands in for Qigsaw (com.iqiyi.android.qigsaw.core, not served).
package com.iqiyi.android.qigsaw.core.common;

public final class SplitLog {
    private static Logger impl;

    public interface Logger {
        void i(String tag, String msg);

        void e(String tag, String msg, Throwable t);
    }

    public static void setSplitLogImpl(Logger logger) {
        impl = logger;
    }

    public static void i(String tag, String msg) {
        if (impl != null) impl.i(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        if (impl != null) impl.e(tag, msg, t);
    }
}
