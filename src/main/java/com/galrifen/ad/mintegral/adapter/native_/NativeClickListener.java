/*
 * Click handler for a native ad view. On any click it reports the MintegralNativeAd to its adapter
 * listener through onAdDismissed when a listener is set, and then hides the NativeAdView.
 */
package com.galrifen.ad.mintegral.adapter.native_;

import android.view.View;

import com.galrifen.ad.mediator.publish.NativeAdView;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter.AdAdapterListener;

public final class NativeClickListener implements View.OnClickListener {

    public final NativeAdView adView;

    public final MintegralNativeAd nativeAd;

    public NativeClickListener(MintegralNativeAd nativeAd, NativeAdView adView) {
        this.nativeAd = nativeAd;
        this.adView = adView;
    }

    @Override
    public final void onClick(View view) {
        AdAdapterListener adapterListener = nativeAd.listener;
        if (adapterListener != null) {
            adapterListener.onAdDismissed(nativeAd, false);
        }
        // Runs even when the ad has no listener, so the view is hidden on every click.
        adView.onAdHidden();
    }
}
