/*
 * Clicking the view this is set on reports the ad as dismissed, with false, to the mediator
 * listener, then hides the NativeAdView.
 */
package com.galrifen.ad.inmobi.adapter.adnative

import android.view.View
import com.galrifen.ad.mediator.publish.NativeAdView

class InMobiNativeClickListener(
    private val adObject: InMobiNativeAd,
    private val adView: NativeAdView
) : View.OnClickListener {
    override fun onClick(view: View?) {
        adObject.listener!!.onAdDismissed(adObject, false)
        adView.onAdHidden()
    }
}
