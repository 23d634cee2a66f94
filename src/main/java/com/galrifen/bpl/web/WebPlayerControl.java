package com.galrifen.bpl.web;

import com.galrifen.bpl.Player;

/**
 * Groups the player event listener interfaces into one type and declares no methods of its own.
 */
public interface WebPlayerControl extends Player.OnCompletionListener, Player.OnSeekCompleteListener,
        Player.OnBufferingUpdateListener, Player.OnRenderListener, Player.OnErrorListener, Player.OnPreparedListener {

}
