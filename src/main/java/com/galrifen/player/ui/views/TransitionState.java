/*
 * Two states for a view: idle, or in the middle of a transition.
 */
package com.galrifen.player.ui.views;

public enum TransitionState {
    STATE_IDLE,
    STATE_IN_TRANSIT
}
