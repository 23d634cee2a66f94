package com.galrifen.bpl.local.exo;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.StateProvider;
import com.galrifen.bpl.local.NativeMediaPlayer;

/**
 * Tells the host, on the player's looper, the size of the mp4 moov box that was read and how
 * many bytes were available then.
 */
public final class MoovReadTask implements Runnable {
    public final ExoMediaPlayer player;
    public final long moovSize;
    public final long available;

    public MoovReadTask(ExoMediaPlayer player, long moovSize, long available) {
        this.player = player;
        this.moovSize = moovSize;
        this.available = available;
    }

    @Override
    public void run() {
        if (player.params.listener != null) {
            StateProvider core = ((NativeMediaPlayer) player.params.listener).mPlayerCore;
            PlayerListener callback = core != null ? ((MediaPlayerCore) core).playerCallback : null;
            if (callback != null) {
                callback.onProgressUpdate(moovSize, available);
            }
        }
    }
}
