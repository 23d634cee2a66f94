/*
 * Interstitial ad that displays itself given a Context.
 */
package com.galrifen.ad.mediator.publish.adobject;

import android.content.Context;

public interface InterstitialAdObject extends AdObject {
    void showAd(Context ctx);
}
