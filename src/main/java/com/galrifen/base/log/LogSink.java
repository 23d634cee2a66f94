package com.galrifen.base.log;

/**
 * Where VLog sends its lines.
 */
public interface LogSink {
}
