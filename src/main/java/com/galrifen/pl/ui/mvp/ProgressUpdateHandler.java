/*
 * Kotlin callback that passes an integer progress value to the controller view's showAdComing.
 */
package com.galrifen.pl.ui.mvp;

import com.galrifen.pl.ui.controller.views.PlayerControlView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressUpdateHandler implements Function1<Integer, Unit> {
    public final PlayerPresenter presenter;

    @Override
    public final Unit invoke(final Integer value) {
        PlayerPresenter p = presenter;
        PlayerViewRef view = p.getControllerViews();
        if(view != null) {
            // The unboxing happens only when a view exists, so a null value throws only in that
            // case; without a view the value is ignored.
            int progress = value;
            ((PlayerControlView) view).showAdComing(progress);
        }

        return null;
    }

    public ProgressUpdateHandler(PlayerPresenter pp) {
        presenter = pp;
    }
}
