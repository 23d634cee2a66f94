/*
 * Tracks the player's screen mode as bit flags in screenState and switches between modes. Each
 * switch pauses or resumes playback and notifies the host callback. toggleScreen picks the switch
 * from the current flags, and restoreOriginalScreen can also be called directly.
 */
package com.galrifen.pl.screen;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.galrifen.bpl.utils.MediaLog;
import com.galrifen.pl.publish.MediaPlayerManager;
import com.galrifen.pl.view.PlayerContainer;

public class ScreenSwitchProxy {

    public Context context;
    public int screenState;
    public int switchAttempts;
    public PlayerContainer playerContainer;
    public MediaPlayerManager player;
    public ViewGroup fullscreenContainer;

    public ScreenSwitchProxy(@NonNull Context context, @NonNull MediaPlayerManager mediaPlayer) {
        this.context = context;
        this.player = mediaPlayer;
    }

    /**
     * Traced cases: 0 or 3 has neither 0x100 nor 0x200, so the host's prepare runs and the state
     * becomes 3. 0x101 becomes 0x201 after stop. 0x102 goes through restoreOriginalScreen to
     * 0x202. A test like (s & 0x101) == 0x101 needs every bit of the mask set. Only the flagged
     * branch ends with setVideoAreaSize(-1, -1).
     */
    public void toggleScreen() {
        if ((screenState & 0x100) == 0x100
            || (screenState & 0x200) == 0x200) {
            if ((screenState & 0x101) == 0x101) {
                MediaLog.info("QT_ScreenSwitchProxy", "switch2FloatScreen mScreenState=" + screenState);
                // Skipped when all 0x201 bits are already set, so such a state is left unchanged.
                if ((screenState & 0x201) != 0x201) {
                    if (!player.isWebSource()) {
                        // Native sources keep playing only while switchAttempts is at most 3 and
                        // the player should continue while the host reports playing. Web sources
                        // are paused only when the host is not playing.
                        if (switchAttempts <= 3) {
                            if (player.continueToPlay && player.params.callBack.isPlaying()) {
                                player.playerStart();
                            } else {
                                player.playerPause();
                            }
                        } else {
                            player.playerPause();
                        }
                    } else if (!player.params.callBack.isPlaying()) {
                        player.playerPause();
                    }
                    player.params.callBack.stop();
                    screenState = 0x201;
                }
            } else if ((screenState & 0x102) == 0x102) {
                restoreOriginalScreen();
            }
        } else {
            if (refreshScreenState()) {
                return;
            }
            MediaLog.info("QT_ScreenSwitchProxy", "switch2FullScreen isFullScreen=" + refreshScreenState());
            player.isWebSource();
            player.params.callBack.prepare();
            screenState = 3;
            return;
        }
        player.setVideoAreaSize(-1, -1);
    }

    /**
     * Returns false in every case, so toggleScreen never takes its early return.
     */
    public boolean refreshScreenState() {
        return false;
    }

    public void restoreOriginalScreen() {
        MediaLog.info("QT_ScreenSwitchProxy", "switch2OriginalScreen mScreenState=" + screenState);
        // Returns early once the 0x202 bits are set, so a second call does not repeat the playback
        // and host callbacks.
        if ((screenState & 0x202) == 0x202) {
            return;
        }
        if (!player.isWebSource()) {
            if (switchAttempts <= 3) {
                if (player.continueToPlay && player.params.callBack.isPlaying()) {
                    player.playerStart();
                } else {
                    player.playerPause();
                }
            } else {
                player.playerPause();
            }
        } else if (!player.params.callBack.isPlaying()) {
            player.playerPause();
        }
        player.params.callBack.play();
        screenState = 0x202;
    }
}
