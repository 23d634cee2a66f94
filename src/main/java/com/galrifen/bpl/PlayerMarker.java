/*
 * Empty marker interface; a class opts in simply by implementing it.
 */
package com.galrifen.bpl;

public interface PlayerMarker {
}
