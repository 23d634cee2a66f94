/*
 * When run, decides how the splash fragment goes on. With a drawable it starts the fragment's
 * countdown. Without one it calls the fragment's skip callback, if one is set, passing no deep
 * link.
 */
package com.galrifen.player.ui.fragment;

import android.graphics.drawable.Drawable;

import com.galrifen.player.bean.DeepLinkInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SplashCountdownTask implements Runnable {
    public final Drawable drawable;
    public final SplashActiveFragment handler;

    public SplashCountdownTask(SplashActiveFragment handler, Drawable drawable) {
        this.handler = handler;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        // Without an image the splash is skipped, otherwise the countdown starts
        if (this.drawable == null) {
            Function1<DeepLinkInfo, Unit> onSkipCallback = this.handler.getOnSkipCallback();
            if (onSkipCallback != null) {
                // Null means no deep link info comes with the skip. When no callback is set,
                // nothing happens at all.
                onSkipCallback.invoke(null);
            }
        } else {
            this.handler.countdown();
        }
    }
}
