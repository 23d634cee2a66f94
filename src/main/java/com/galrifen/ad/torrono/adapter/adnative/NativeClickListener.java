/*
 * Click handler for one FlatNativeAd. A click reports the ad as dismissed, with false, to the
 * mediator listener and then tells the ad's view to hide. Whichever of the two is null is skipped.
 */
package com.galrifen.ad.torrono.adapter.adnative;

import android.view.View;

import com.galrifen.ad.mediator.publish.NativeAdView;
import com.galrifen.ad.mediator.publish.adapter.AdAdapter;

public final class NativeClickListener implements View.OnClickListener {
    public final FlatNativeAd nativeAd;

    public NativeClickListener(FlatNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public final void onClick(View v) {
        AdAdapter.AdAdapterListener callback = nativeAd.callback;
        if (callback != null) {
            callback.onAdDismissed(nativeAd, false);
        }
        NativeAdView adView = nativeAd.adView;
        if (adView != null) {
            adView.onAdHidden();
        }
    }
}
