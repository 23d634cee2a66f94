/*
 * Kotlin callback that, once the Boolean result is true, puts the player into float mode and then
 * moves the app to the background.
 */
package com.galrifen.pl.ui.mvp;

import com.galrifen.pl.base.utils.ActivityStack;

import kotlin.jvm.functions.Function1;

public final class ToggleResultHandler implements Function1 {
    public final PlayerPresenter presenter;


    @Override
    public final Object invoke(final Object value) {
        PlayerPresenter ppb = presenter;
        // The result must be a non-null Boolean; a null value throws NullPointerException when it
        // is unboxed.
        Boolean granted = (Boolean) value;
        if(granted) {
            // Float mode is entered before the activity stack moves to the background, so the
            // floating player is in place first.
            ppb.enterFloat(false, 0, true);
            ActivityStack.getInstance().moveToBackground();
        }
        return null;
    }

    public ToggleResultHandler(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
