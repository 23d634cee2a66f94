/*
 * Shows a cached reward ad for a placement. start checks the ad wrapper first. If an ad is ready,
 * it records an interstitial, stores the close callback in the companion and opens this activity;
 * otherwise it returns false. onCreate shows the cached ad and, when that ad closes, runs the
 * callback once, clears it and finishes. If the cached object is not a reward ad, it does this at
 * once. A new ad for the placement is requested either way.
 */
package com.galrifen.player.ui.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.adobject.RewardAdObject
import com.galrifen.ad.mediator.publish.wapper.NativeAdManager as AdWrapper
import com.galrifen.player.ad.InterstitialOptHelper
import com.galrifen.player.ad.NativeAdManager

class OpenAdActivity : AppCompatActivity() {

    companion object {
        var onAdClose : (() -> Unit)? = null
        fun start(activity: Activity, placement : String, onClose : (() -> Unit)?) : Boolean {
            return if (AdWrapper.isReady(placement)) {
                InterstitialOptHelper.recordInterstitial(true)
                onAdClose = onClose
                val intent = Intent(activity, OpenAdActivity::class.java)
                intent.putExtra("placement", placement)
                activity.startActivity(intent)
                true
            } else {
                false
            }
        }
    }

    private val placement by lazy { intent.getStringExtra("placement") ?: "" }

    private fun showOpenAd() {
        var open = NativeAdManager.getCachedAd(placement, false)
        // Only a reward ad object is shown. Anything else calls onAdClose and closes at
        // once.
        if (open is RewardAdObject) {
            open.showRewardVideo(this) {
                onAdClose?.invoke()
                onAdClose = null

                finish()
            }
        } else {
            onAdClose?.invoke()
            onAdClose = null
            finish()
        }
        // The next ad is requested right away instead of waiting for the close callback.
        NativeAdManager.requestAd(placement)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a4)
        showOpenAd()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared on destroy so that the callback held in the companion does not outlive this
        // screen.
        onAdClose = null
    }
}
