/*
 * Marker type for parsed subtitle data; it declares no methods.
 */
package com.galrifen.bpl.subtitle;

public interface Subtitle {
}
