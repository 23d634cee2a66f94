/*
 * Turns full-screen events for a rewarded ad into mediator callbacks. When the ad closes, it reads
 * the wrapper's rewardEarned flag and passes it to the one-shot close callback set by
 * showWithCallback, then to the listener. A failed show reports an analytics event and passes
 * false to both.
 */
package com.galrifen.ad.admob.adapter.reward

import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.galrifen.feature.base.publish.PublishHostLocator

class RewardAdCallback(
    private val loader: RewardAdLoader.RewardLoadCallback,
    private val wrapper: RewardAdWrapper
) : FullScreenContentCallback() {
    override fun onAdClicked() {
        b.logDebug("onAdClicked: ")
        loader.listener.onAdLoaded(wrapper)
    }

    override fun onAdDismissedFullScreenContent() {
        b.logDebug("onAdDismissedFullScreenContent: ")
        // Reads the flag once so the close callback receives the value taken at dismissal.
        val rewardEarned =wrapper.rewardEarned
        wrapper.closeCallback?.invoke(rewardEarned)
        // Clearing the callback makes it fire at most once per show, even if another dismiss or
        // failure event arrives later.
        wrapper.closeCallback = null
        wrapper.listener.onAdDismissed(wrapper, wrapper.rewardEarned)
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError?) {
        b.logDebug("onAdFailedToShowFullScreenContent: $error")

        // A null error skips the report, but the callback and listener below still run.
        error?.let {
            PublishHostLocator.getHostBuilder("ad_show_fail")
                .put("platform", "admob")
                .put("format", "reward")
                .put("code", it.code.toString())
                .put("object", it.toString())
                .report()
        }
        // A show failure counts as no reward for the close callback and the adapter listener.
        wrapper.closeCallback?.invoke(false)
        wrapper.closeCallback = null
        wrapper.listener.onAdDismissed(wrapper, false)
    }

    override fun onAdShowedFullScreenContent() {
        b.logDebug("onAdShowedFullScreenContent: ")
        loader.listener.onAdClicked(wrapper)
    }
}
