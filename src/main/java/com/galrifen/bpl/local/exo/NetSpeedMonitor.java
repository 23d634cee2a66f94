package com.galrifen.bpl.local.exo;

import android.os.Handler;

import com.galrifen.bpl.local.PlayerApi;

/**
 * Samples the network transfer speed once a second on the player's handler while sampling runs
 * (d). c counts the bytes since the last sample and b is when that sample began; speed holds the
 * last result in bytes per second. The listener type e declares no callback, so it is only kept.
 */
public final class NetSpeedMonitor {
    public final Handler a;
    public long b;
    public long c;
    public boolean d;
    public PlayerApi.OnTimedTextListener e;
    public long speed;
    public final Runnable f = new Runnable() {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            long elapsed = now - b;
            if (elapsed > 0L) {
                speed = c * 1000L / elapsed;
            }
            c = 0L;
            b = now;
            if (d) {
                a.postDelayed(this, 1000L);
            }
        }
    };

    public NetSpeedMonitor(Handler handler) {
        this.a = handler;
    }
}
