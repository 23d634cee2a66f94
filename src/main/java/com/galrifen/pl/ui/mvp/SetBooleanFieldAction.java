/*
 * Kotlin callback that stores the Boolean it receives as the presenter's background-play setting
 * and returns null in place of Unit.
 */
package com.galrifen.pl.ui.mvp;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SetBooleanFieldAction implements Function1<Boolean, Unit> {
    public final PlayerPresenter presenter;

    @Override
    public final Unit invoke(final Boolean value) {
        presenter.setBackgroundPlayEnabled(value);

        return null;
    }

    public SetBooleanFieldAction(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
