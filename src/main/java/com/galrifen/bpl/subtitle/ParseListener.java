/*
 * Marker type for receivers of parse results; it declares no methods.
 */
package com.galrifen.bpl.subtitle;

public interface ParseListener {


}
