package com.galrifen.ad.applovin_max.adapter.native_

import android.view.View
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder

/**
 * Adds nothing to the SDK binder builder. It gives the binder setup a local type.
 */
class MaxNativeAdViewBinderBuilder(mainView: View) : MaxNativeAdViewBinder.Builder(mainView) {
}
