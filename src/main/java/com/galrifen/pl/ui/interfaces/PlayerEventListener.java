/*
 * Callbacks for a video change, which carries the new PlayerUIEntity, and for player error, pause
 * and start.
 */
package com.galrifen.pl.ui.interfaces;

import com.galrifen.pl.ui.PlayerUIEntity;

public interface PlayerEventListener {
    void onVideoChanged(PlayerUIEntity playerUIEntity);

    void onPlayerError();

    void onPlayerPause();

    void onPlayerStart();
}
