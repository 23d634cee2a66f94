package com.galrifen.pl.ui.mvp;

import kotlin.jvm.functions.Function0;

public final class HideLoadingAction implements Function0 {
    public final PlayerPresenter presenter;

    @Override
    public final Object invoke() {
        // Passes false, the opposite of the ShowLoadingAction variants, which pass true.
        presenter.requestBack(false);
        return null;
    }

    public HideLoadingAction(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
