package com.galrifen.pl.ui.mvp;

import kotlin.jvm.functions.Function1;

public final class SetBooleanFieldAction implements Function1 {
    public final PlayerPresenter presenter;

    @Override
    public final Object invoke(final Object value) {
        // Unboxing a null value throws NullPointerException, so callers must pass a Boolean.
        presenter.skipSiteCheck = (Boolean)value;

        return null;
    }

    public SetBooleanFieldAction(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
