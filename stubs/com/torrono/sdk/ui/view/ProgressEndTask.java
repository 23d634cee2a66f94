// Stands in for the Torrono ad SDK (in-house, not served by any registry): a load answers one plain ad, no network.
package com.torrono.sdk.ui.view;

/** The video reached its end (95%): the reward is earned and the status listener hears completion. */
public class ProgressEndTask implements Runnable {
    private final MediaView view;

    public ProgressEndTask(MediaView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.rewardedCallback != null) {
            view.rewardedCallback.onUserEarnedReward();
        }
        if (view.adStateListener != null) {
            view.adStateListener.onComplete();
        }
    }
}
