/*
 * Kotlin no-argument callback that calls requestBack(false) on its presenter and returns null in
 * place of Unit.
 */
package com.galrifen.pl.ui.mvp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class HideLoadingAction2 implements Function0<Unit> {
    public final PlayerPresenter presenter;

    @Override
    public final Unit invoke() {
        presenter.requestBack(false);
        return null;
    }

    public HideLoadingAction2(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
