package com.galrifen.base.log;

/**
 * Where Logger2 sends its lines.
 */
public interface LogSink {
}
