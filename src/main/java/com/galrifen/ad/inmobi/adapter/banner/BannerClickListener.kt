/*
 * Click handler that reports the given banner view as hidden each time the clicked control is
 * tapped.
 */
package com.galrifen.ad.inmobi.adapter.banner

import android.view.View
import com.galrifen.ad.mediator.publish.BannerAdView

class BannerClickListener(private val adView: BannerAdView) : View.OnClickListener {

    override fun onClick(v: View?) {
        adView.onAdHidden()
    }
}
