/*
 * FrameLayout that hosts a banner ad and reuses the native ad action listener type to report
 * visibility.
 */
package com.galrifen.ad.mediator.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class BannerAdView extends FrameLayout {

    public NativeAdView.NativeAdActionListener actionListener;

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * This class only ever passes false, so the listener learns of hiding but never of showing
     * from a banner.
     */
    public void onAdHidden() {
        if (actionListener != null) {
            actionListener.onAction(false);
        }
    }

    /**
     * Passing null stops notifications, since onAdHidden checks for null first.
     */
    public void setOnAdActionListener(NativeAdView.NativeAdActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
