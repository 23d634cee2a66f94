/*
 * Subclasses the SDK binder builder only to make three setters public. Each one delegates to
 * super, so it returns the base builder type, and calls chained after it use that type.
 */
package com.galrifen.ad.applovin_max.adapter.native_

import android.view.View
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

/**
 * Opens the SDK builder's protected content-id setters to the adapter.
 */
class MaxNativeAdViewBinderBuilder(mainView: View) : MaxNativeAdViewBinder.Builder(mainView) {
    public override fun setIconContentViewId(id: Int): MaxNativeAdViewBinder.Builder = super.setIconContentViewId(id)
    public override fun setMediaContentFrameLayoutId(id: Int): MaxNativeAdViewBinder.Builder = super.setMediaContentFrameLayoutId(id)
    public override fun setOptionsContentFrameLayoutId(id: Int): MaxNativeAdViewBinder.Builder = super.setOptionsContentFrameLayoutId(id)
}
