/*
 * Moves the player's view into the proxy's full-screen container when the container reports a
 * reattach, then clears the proxy's container reference.
 */
package com.galrifen.pl.screen;

import android.view.View;
import android.view.ViewGroup;

import com.galrifen.pl.view.PlayerContainer;

public class ScreenContainerListener implements PlayerContainer.ContainerListener {

    public final ScreenSwitchProxy proxy;

    public ScreenContainerListener(ScreenSwitchProxy proxy) {
        this.proxy = proxy;
    }

    /**
     * Returns at once, leaving fullscreenContainer set, if the player, container or view is null;
     * otherwise clears it even when no move was needed, and calls restoreOriginalScreen after a
     * move when the player type is 2001.
     */
    public void onViewReattached(View view) {
        if (proxy.player == null
                || proxy.fullscreenContainer == null
                || proxy.player.player == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) proxy.player.player.getParent();
        if (parent != null) {
            if (parent != proxy.fullscreenContainer) {
                parent.removeView(proxy.player.player);
                proxy.fullscreenContainer.addView(proxy.player.player);
                if (proxy.player.getPlayerType() == 2001) {
                    proxy.restoreOriginalScreen();
                }
            }
        }
        proxy.fullscreenContainer = null;
    }

}
