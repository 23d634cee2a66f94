/*
 * Banner ad that can bind into a BannerAdView, show itself inside a plain container, or refresh.
 */
package com.galrifen.ad.mediator.publish.adobject;

import android.content.Context;
import android.widget.FrameLayout;

import com.galrifen.ad.mediator.publish.BannerAdView;

public interface BannerAdObject extends AdObject {
    void bindBanner(Context ctx, BannerAdView adView);

    void showBanner(Context ctx, FrameLayout conatiner);

    void refresh();
}
