/*
 * Kotlin no-argument callback that marks the presenter's player as released by calling
 * setPlayerReleased(true).
 */
package com.galrifen.pl.ui.mvp;

import kotlin.jvm.functions.Function0;

public final class SetFlagAction implements Function0 {
    public final PlayerPresenter presenter;


    @Override
    public final Object invoke() {
        PlayerPresenter ppb = presenter;
        ppb.setPlayerReleased(true);

        return null;
    }

    public SetFlagAction(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
