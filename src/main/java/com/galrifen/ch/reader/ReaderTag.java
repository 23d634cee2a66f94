/*
 * Empty marker interface with no methods.
 */
package com.galrifen.ch.reader;

public interface ReaderTag {
}
