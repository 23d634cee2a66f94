package com.galrifen.pl.ui.mvp;

import com.galrifen.pl.ui.controller.views.PlayerControlView;

import kotlin.jvm.functions.Function1;

public final class ProgressUpdateHandler implements Function1 {
    public final PlayerPresenter presenter;

    @Override
    public final Object invoke(final Object value) {
        PlayerPresenter p = presenter;
        PlayerViewRef view = p.controllerViews;
        // Skipped when no view is attached; the value must be a non-null Integer and the view a
        // PlayerControlView.
        if(view != null) {
            int progress = (Integer)value;
            ((PlayerControlView) view).showAdComing(progress);
        }

        return null;
    }

    public ProgressUpdateHandler(PlayerPresenter pp) {
        presenter = pp;
    }
}
