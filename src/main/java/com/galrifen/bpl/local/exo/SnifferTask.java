package com.galrifen.bpl.local.exo;

import com.galrifen.bpl.MediaPlayerCore;
import com.galrifen.bpl.PlayerListener;
import com.galrifen.bpl.StateProvider;
import com.galrifen.bpl.local.NativeMediaPlayer;

/**
 * Tells the host, on the player's looper, the brand a sniffer found and how many bytes were
 * available then.
 */
public final class SnifferTask implements Runnable {
    public final ExoMediaPlayer player;
    public final String brand;
    public final long available;

    public SnifferTask(ExoMediaPlayer player, String brand, long available) {
        this.player = player;
        this.brand = brand;
        this.available = available;
    }

    @Override
    public void run() {
        if (player.params.listener != null) {
            StateProvider core = ((NativeMediaPlayer) player.params.listener).mPlayerCore;
            PlayerListener callback = core != null ? ((MediaPlayerCore) core).playerCallback : null;
            if (callback != null) {
                callback.onSubtitleDelay(brand, available);
            }
        }
    }
}
