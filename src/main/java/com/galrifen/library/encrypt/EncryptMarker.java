/*
 * An empty marker interface with no methods for implementers.
 */
package com.galrifen.library.encrypt;

public interface EncryptMarker {
}
