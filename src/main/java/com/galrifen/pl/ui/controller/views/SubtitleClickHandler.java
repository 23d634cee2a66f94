/*
 * Holds the controller for SubTitleView clicks; this class declares nothing beyond the
 * constructor.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.pl.ui.ui.widget.SubTitleView;

public final class SubtitleClickHandler implements SubTitleView.SubtitleClickListener {
    public final PlayerControlView controller;

    public SubtitleClickHandler(PlayerControlView controller) {
        this.controller = controller;
    }
}
