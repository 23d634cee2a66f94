package com.galrifen.bpl.local;

import com.galrifen.bpl.local.exo.ExoMediaPlayer;
import com.galrifen.bpl.local.system.SystemMediaPlayer;
import com.galrifen.bpl.utils.MediaLog;

/**
 * Strategy class for creating the appropriate player implementation
 */
public class PlayerStrategy {
    private static final String TAG = "QT_MediaPlayerStrategy";
    public final StrategyCallback callback;
    /**
     * Starts at 1000, which matches none of the branches below and so yields the system player.
     */
    public int playerType = 1000;

    public PlayerStrategy(StrategyCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the player for the current player type
     * @param options Player options
     * @return PlayerApi implementation, or null for type 1003
     */
    public PlayerApi createPlayer(PlayerOptions options) {
        MediaLog.info(TAG, "getMediaPlayer mPlayerType=" + this.playerType);

        // Only type 1003 produces no player; callers must handle null.
        if (playerType == 1003) {
            return null;
        }

        // The cast requires options to be a PlayerOptionsImpl, or it throws ClassCastException.
        if (playerType == 1004) {
            playerType = 1004;
            ((PlayerOptions.PlayerOptionsImpl)options).playerType = playerType;
            return new ExoMediaPlayer(options);
        } else if (playerType == 1008) {
            playerType = 1008;
            ((PlayerOptions.PlayerOptionsImpl)options).playerType = playerType;
            return new ExoMediaPlayer(options);
        }

        // Default to SYSTEM player
        playerType = 1001;
        return new SystemMediaPlayer(options);
    }

    /**
     * Interface for strategy callbacks
     */
    public interface StrategyCallback {}
}
