/*
 * Runnable that has a PlayerTrackSelector gather its current media info and then its subtitle
 * tracks, in that order.
 */
package com.galrifen.bpl.local.system;

public class SystemInfoTask implements Runnable {

    public final PlayerTrackSelector selector;

    public SystemInfoTask(PlayerTrackSelector selector) {
        this.selector = selector;
    }

    @Override
    public void run() {
        selector.getCurrentInfo();
        selector.getSubtitleTracks();
    }
}
