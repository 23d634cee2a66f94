/*
 * Forwards each argument-free animation update to a TabAnimator.AnimatorUpdateListener, supplying
 * the stored target animator.
 */
package com.galrifen.player.ui.widget.xtabLayout;

public final class TabTriggerListener implements TabAnimator.Impl.AnimatorUpdateListenerProxy {
    public final TabAnimator target;
    public final TabAnimator.AnimatorUpdateListener callback;

    public TabTriggerListener(TabAnimator target, TabAnimator.AnimatorUpdateListener callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void onAnimationUpdate() {
        callback.onAnimationUpdate(target);
    }
}
