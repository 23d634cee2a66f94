package com.galrifen.base.log;

/**
 * Where Logger2 sends its lines.
 */
public interface LogSink {
    void log(int priority, Throwable t, String content, Object... args);
}
