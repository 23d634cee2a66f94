/*
 * Called when a subtitle has finished loading. It shows the subtitle through SubtitleManager with
 * the presenter's key, the controller's context and subtitle layout, and the controller itself.
 */
package com.galrifen.pl.ui.controller.views;

import com.galrifen.bpl.subtitle.ParsedSubtitle;
import com.galrifen.pl.ui.subtitle.SubtitleManager;
import com.galrifen.pl.ui.subtitle.helper.SubtitleTranslateHelper;

public final class SubtitleStyleListener implements SubtitleTranslateHelper.SubtitleLoadListener {
    public final PlayerControlView controller;

    public SubtitleStyleListener(PlayerControlView controller) {
        this.controller = controller;
    }

    @Override
    public final void onSubtitleLoaded(ParsedSubtitle subtitle) {
        String str = controller.presenter.getPresenterKey();
        // The offset comes from controller.presenter, the presenter that owns
        // this player.
        SubtitleManager.show(str, subtitle, controller.context, controller, controller.getSubtitleLayout(), controller.presenter.getSubtitleOffset());
    }
}
