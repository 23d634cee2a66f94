/*
 * When invoked, applies the built-up forward jump for a SeekOverlayController. If the controller
 * is rewinding, it hands off to rewind(). Otherwise it seeks forward by rewindOffsetMs, stopping
 * at the duration, resets that offset to one step, and hides the seek panel unless forwarding is
 * active. rewinding is cleared on both paths.
 */
package com.galrifen.pl.ui.controller.views;

import android.view.View;

import com.galrifen.bpl.controller.PlayerControl;

import kotlin.jvm.functions.Function0;

public final class FastForwardAction
        implements Function0 {

    public final SeekOverlayController controller;

    public FastForwardAction(final SeekOverlayController controller) {
        this.controller = controller;
    }

    @Override
    public final Object invoke() {
        if (controller.rewinding) {
            controller.rewind();
        } else {
            final int offset = controller.rewindOffsetMs;
            final PlayerControl player = controller.player;
            if (player != null) {
                final int currentTime = player.getCurrentPosition();
                final int duration = controller.player.getDuration();
                // A position already at the duration skips the seek, but the offset reset and
                // panel hiding below still run.
                if (currentTime != duration) {
                    // For example, with position 58000, offset 10000 and duration 60000,
                    // min(68000, 60000) gives 60000, so the seek stops at the end.
                    final int newTime = Math.min(currentTime + offset, duration);
                    controller.presenter.seekInAbRepeat(newTime, 2);
                    controller.updateProgress(newTime);
                }
            }
            // Resetting to SEEK_STEP_MS makes the next gesture start from a single step instead of
            // the total just applied.
            controller.rewindOffsetMs = SeekOverlayController.SEEK_STEP_MS;
            if (!controller.forwarding) {
                controller.getSeekPanel().setVisibility(View.GONE);
            }
        }
        controller.rewinding = false;
        return null;
    }
}
