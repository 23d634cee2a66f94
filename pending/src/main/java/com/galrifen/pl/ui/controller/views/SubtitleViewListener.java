package com.galrifen.pl.ui.controller.views;

import com.galrifen.pl.ui.ui.widget.SubTitleView;

/**
 * Holds one PlayerControlView and overrides no SubtitleClickListener callbacks of its own.
 */
public final class SubtitleViewListener implements SubTitleView.SubtitleClickListener {
    public final PlayerControlView controller;

    public SubtitleViewListener(PlayerControlView controller) {
        this.controller = controller;
    }
}
