/*
 * A Runnable that moves the player surface vertically by the repeat view's texture offset, keeping
 * the horizontal shift at zero.
 */
package com.galrifen.pl.ui.controller.views;

public final class TextureOffsetTask implements Runnable {
    public final PlayerControlView controller;

    public TextureOffsetTask(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        controller.player.setSurfaceTranslation(0.0f, controller.obtainRepeatView().getTextureViewVerticalOffset());
    }
}
