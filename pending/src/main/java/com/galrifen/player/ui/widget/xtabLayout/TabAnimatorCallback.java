/*
 * Adapts the argument-free start, cancel and end calls of an animator implementation to a
 * TabAnimator.AnimatorListener, passing the stored target animator into each callback.
 */
package com.galrifen.player.ui.widget.xtabLayout;

public final class TabAnimatorCallback implements TabAnimator.Impl.AnimatorListenerProxy {
    public final TabAnimator target;
    public final TabAnimator.AnimatorListener callback;

    public TabAnimatorCallback(TabAnimator target, TabAnimator.AnimatorListener callback) {
        this.target = target;
        this.callback = callback;
    }

    @Override
    public void onAnimationStart() {
        callback.onAnimationStart(target);
    }

    @Override
    public void onAnimationCancel() {
        callback.onAnimationCancel(target);
    }

    @Override
    public void onAnimationEnd() {
        callback.onAnimationEnd(target);
    }
}
