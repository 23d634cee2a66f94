/*
 * Kotlin callback whose effect depends on the kind of context the presenter holds.
 */
package com.galrifen.pl.ui.mvp;

import android.app.Activity;

import kotlin.jvm.functions.Function0;

public final class StartPlaybackAction implements Function0 {
    public final PlayerPresenter presenter;

    @Override
    public final Object invoke() {
        PlayerPresenter p = presenter;
        // For an Activity context the player is marked as destroying and initialised and then
        // paused; any other context, null included, calls requestBack(true).
        if(p.getContext() instanceof Activity) {
            p.setDestroying(true);
            p.setPlayerInited(true);
            p.pause();
        }
        else {
            p.requestBack(true);
        }
        return null;
    }

    public StartPlaybackAction(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
