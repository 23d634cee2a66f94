/*
 * An interface that declares no methods, constants or other members.
 */
package com.galrifen.bpl.local.exo;

public interface ExoMarker {
}
