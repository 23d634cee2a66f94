/*
 * When invoked, applies the built-up backward jump for a SeekOverlayController. If the controller
 * is forwarding, it hands off to fastForward(). Otherwise it seeks back by forwardOffsetMs, not
 * below 0, resets that offset to one step, and hides the seek panel unless rewinding is active.
 * forwarding is cleared on both paths.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.bpl.controller.PlayerControl;

import kotlin.jvm.functions.Function0;

public final class FastRewindAction
        implements Function0 {

    public final SeekOverlayController controller;

    public FastRewindAction(final SeekOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        if (controller.forwarding) {
            controller.fastForward();
        } else {
            final int offset = controller.forwardOffsetMs;
            final PlayerControl player = controller.player;
            if (player != null) {
                final int time = player.getCurrentPosition();
                // At position 0 there is nothing to rewind, so the seek is skipped while the reset
                // and panel hiding still run.
                if (time != 0) {
                    // For example, with position 3000 and offset 10000, max(-7000, 0) gives 0, so
                    // the seek stops at the start.
                    final int newTime = Math.max(time - offset, 0);
                    controller.presenter.seekInAbRepeat(newTime, 2);
                    controller.updateProgress(newTime);
                }
            }
            controller.forwardOffsetMs = SeekOverlayController.SEEK_STEP_MS;
            if (!controller.rewinding) {
                controller.getSeekPanel().setVisibility(View.GONE);
            }
        }
        controller.forwarding = false;
        return null;
    }
}
