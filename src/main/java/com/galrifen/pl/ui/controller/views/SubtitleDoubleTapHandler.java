package com.galrifen.pl.ui.controller.views;

import com.galrifen.pl.ui.ui.widget.SubTitleView;

/**
 * Overrides nothing here and only keeps the control view.
 */
public class SubtitleDoubleTapHandler implements SubTitleView.SubtitleDoubleTapListener {
    public final PlayerControlView controller;

    public SubtitleDoubleTapHandler(final PlayerControlView controller) {
        this.controller = controller;
    }
}
