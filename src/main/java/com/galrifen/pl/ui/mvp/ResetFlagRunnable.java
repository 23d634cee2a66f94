/*
 * Runnable that calls requestBack(false) on its presenter when it runs.
 */
package com.galrifen.pl.ui.mvp;

public final class ResetFlagRunnable implements Runnable {
    public final PlayerPresenter presenter;

    @Override
    public final void run() {
        presenter.requestBack(false);
    }

    public ResetFlagRunnable(PlayerPresenter presenter) {
        this.presenter = presenter;
    }
}
