/*
 * Counts an ad down. Each tick writes the remaining whole seconds into an AdComingView and
 * refreshes its text. At the end it hides that view and runs its finish callback if one is set.
 */
package com.galrifen.pl.ui.controller.views;

import android.os.CountDownTimer;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class AdCountDownTimer extends CountDownTimer {
    public final AdComingView adView;

    public AdCountDownTimer(AdComingView adView, int len, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.adView = adView;
    }

    @Override
    public void onFinish() {
        adView.setVisibility(View.GONE);
        Function0<Unit> onFinish = adView.getOnCountDownFinish();
        if (onFinish != null) {
            Unit result = onFinish.invoke();
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Adds one so the shown count rounds up. For example, 2500 ms left gives 2 + 1 = 3, and
        // any value under a second shows 1.
        adView.secondsLeft = (int) (millisUntilFinished / 1000) + 1;
        adView.updateSecondsText();
    }
}
