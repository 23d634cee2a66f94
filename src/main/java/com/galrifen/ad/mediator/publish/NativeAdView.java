/*
 * FrameLayout hosting a native ad that passes show and hide events to an optional listener as true
 * or false.
 */
package com.galrifen.ad.mediator.publish;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    /**
     * visible is true from onAdShown and false from onAdHidden. BannerAdView uses this interface
     * too.
     */
    public interface NativeAdActionListener {
        void onAction(boolean visible);
    }

    public NativeAdActionListener listener;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onAdShown() {
        if (listener != null) {
            listener.onAction(true);
        }
    }

    public void onAdHidden() {
        if (listener != null) {
            listener.onAction(false);
        }
    }

    /**
     * A null listener makes both onAdShown and onAdHidden do nothing.
     */
    public void setOnAdActionListener(NativeAdActionListener listener) {
        this.listener = listener;
    }
}
