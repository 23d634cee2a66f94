/*
 * Moves the subtitle layout so it no longer overlaps the control bars. If the bottom bar starts
 * above the subtitle's bottom edge, the subtitle moves up by the overlap. Otherwise, if the top
 * bar ends below the subtitle's top edge, it moves down. With no overlap, nothing changes.
 */
package com.galrifen.pl.ui.controller.views;

import android.widget.LinearLayout;

public final class ShiftLayoutRunnable
        implements Runnable {

    public final PlayerControlView controlView;

    public ShiftLayoutRunnable(final PlayerControlView controlView) {
        this.controlView = controlView;
    }

    @Override
    public final void run() {
        float offset;
        if (controlView.bottomView.getY() < controlView.getSubtitleLayout().getY() +
                controlView.getSubtitleLayout().getHeight()) {
            // For example, with the subtitle at y 900 and height 100 and the bottom bar at y 950,
            // the offset is 50 and the subtitle is raised 50 pixels.
            offset = controlView.getSubtitleLayout().getY() +
                    controlView.getSubtitleLayout().getHeight() -
                    controlView.bottomView.getY();
        } else {
            if (!(controlView.topView.getBottom() > controlView.getSubtitleLayout().getY())) {
                return;
            }
            // The offset is negative here, so subtracting it below pushes the subtitle down by the
            // overlap. A top bar ending at 300 over a subtitle at 260 gives -40, a move of 40
            // pixels down.
            offset = -(controlView.topView.getBottom() - controlView.getSubtitleLayout().getY());
        }
        // The applied offset and the lifted flag are kept on the control view so other code can
        // tell how far, and whether, the subtitle was moved.
        controlView.subtitleLiftOffset = offset;
        LinearLayout layout = controlView.getSubtitleLayout();
        layout.setTranslationY(layout.getTranslationY() - controlView.subtitleLiftOffset);
        controlView.subtitleLifted = true;
    }
}
