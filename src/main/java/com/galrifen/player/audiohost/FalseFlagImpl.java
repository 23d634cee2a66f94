/*
 * A PublishFlag that holds no state and always reports false.
 */
package com.galrifen.player.audiohost;

public final class FalseFlagImpl implements com.galrifen.pl.base.publish.PublishFlag {

    @Override
    public boolean isEnabled() {
        return false;
    }

}
