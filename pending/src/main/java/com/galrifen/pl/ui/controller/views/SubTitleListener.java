package com.galrifen.pl.ui.controlView.views;

import com.galrifen.pl.ui.ui.widget.SubTitleView;

/**
 * Overrides nothing here and only keeps the control view.
 */
public class SubTitleListener implements SubTitleView.SubtitleDoubleTapListener {
    public final PlayerControlView controlView;

    public SubTitleListener(final PlayerControlView controlView) {
        this.controlView = controlView;
    }
}
