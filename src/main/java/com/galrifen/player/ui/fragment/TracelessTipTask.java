/*
 * When run, shows the home fragment's traceless tip dialog and then asks the fragment's presenter
 * to load history into the fragment. Without a presenter, only the dialog is shown.
 */
package com.galrifen.player.ui.fragment;

import com.galrifen.player.mvp.presenter.HomeVideoPresenter;

public final class TracelessTipTask implements Runnable {
    public final VideoHomeFragment fragment;

    public TracelessTipTask(VideoHomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        this.fragment.showTracelessTipDialog();
        HomeVideoPresenter homeVideoPresenter = this.fragment.getMPresenter();
        if (homeVideoPresenter != null) {
            homeVideoPresenter.loadHistory(this.fragment);
        }
    }
}
