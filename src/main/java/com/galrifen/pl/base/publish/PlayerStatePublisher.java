package com.galrifen.pl.base.publish;

/**
 * A service (found through AppJoint, may be absent) that hears the player's state changes, such
 * as "start_play".
 */
public interface PlayerStatePublisher {
    void notifyState(String state, boolean value);
}
