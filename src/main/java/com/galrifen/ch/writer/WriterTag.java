/*
 * Empty marker interface with no methods.
 */
package com.galrifen.ch.writer;

public interface WriterTag {
}
