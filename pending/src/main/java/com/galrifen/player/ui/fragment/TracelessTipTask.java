package com.galrifen.player.ui.fragment;

import com.galrifen.player.mvp.presenter.HomeVideoPresenter;

public final class TracelessTipTask implements Runnable {
    public final VideoHomeFragment handler;

    public TracelessTipTask(VideoHomeFragment handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        this.handler.showTracelessTipDialog();
        // History loads only after the tip dialog is shown, and only if a presenter is attached.
        HomeVideoPresenter homeVideoPresenter = (HomeVideoPresenter) this.handler.getMPresenter();
        if (homeVideoPresenter != null) {
            homeVideoPresenter.loadHistory(this.handler);
        }
    }
}
