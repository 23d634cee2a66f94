/*
 * Marker type for state owners; states cast it to StateMachine to transition.
 */
package com.galrifen.bpl.state;

public interface StateHost {
}
