package com.galrifen.pl.ui.mvp;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Holds no state, so the shared instance can be reused, and it always returns null.
 */
public final class EmptyAction implements Function0<Unit> {
    public static final EmptyAction instance = new EmptyAction();

    @Override
    public final Unit invoke() {
        // Only touches PlayerPresenter so that its static state is initialized.
        PlayerPresenter unused = PlayerPresenter.getCurrentPresenter();
        return null;
    }

    public EmptyAction() {
    }
}
