package com.galrifen.pl.ui;

/**
 * What PlayerModel calls back on its owner (the PlayerPresenter) to reset the player.
 */
public interface Resettable {
    void reset();
}
