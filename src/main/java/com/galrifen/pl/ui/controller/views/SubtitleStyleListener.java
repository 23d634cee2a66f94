package com.galrifen.pl.ui.controller.views;

import com.galrifen.bpl.subtitle.ParsedSubtitle;
import com.galrifen.pl.ui.mvp.PlayerPresenter;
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
        PlayerPresenter current = PlayerPresenter.getCurrent();
        // The offset comes from the global PlayerPresenter instance, not from
        // controller.presenter. It is 0 when no instance exists.
        SubtitleManager.show(str, subtitle, controller.context, controller, controller.getSubtitleLayout(), current != null ? current.getSubtitleOffset() : 0L);
    }
}
