/*
 * Shows the reward after a spin. It loads a coin image picked from coinsMap by rewardCoins, plus a
 * banner from the "turntable" resources. If the reward interstitial ad is ready, it counts down
 * and then closes itself with showReward set to true. Otherwise it shows the reward amount as
 * text. On dismissal, the wrapper built in show receives showReward. When that is true it plays
 * the ad and reports true once the ad completes, and it reports null in every other case. show
 * must set rewardCoins before the view is created.
 */
package com.galrifen.player.turntable.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.utils.ext.reportAction
import kotlinx.coroutines.delay

class TurntableNewRewardDialog : BaseDialogFragment() {

    /**
     * Only 10, 20, 30, 50, 100, 200 and 500 have a coin image. Any other value, such as 25, skips
     * the coin image.
     */
    var rewardCoins = 0
    /**
     * This becomes true only when the countdown finishes. Closing by a click leaves it false.
     */
    var showReward = false
    private val coinsMap = mapOf(
        10 to "ic_coins_10",
        20 to "ic_coins_20",
        30 to "ic_coins_30",
        50 to "ic_coins_50",
        100 to "ic_coins_100",
        200 to "ic_coins_200",
        500 to "ic_coins_500"
    )

    override fun getLayoutId(): Int {
        return R.layout.dz
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The callback is not saved with the state, so a restored instance closes at once instead
        // of showing.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss()
            return
        }

        b.setOnSafeClickListener(requireView().findViewById<TextView>(R.id.acm), 0, {
            dismissAllowingStateLoss()
        }, 1)

        b.setOnSafeClickListener(requireView().findViewById<TextView>(R.id.ace), 0, {
            dismissAllowingStateLoss()
        }, 1)

        coinsMap[rewardCoins]?.let {
            val resourceInfo = RemoteResManager.getResource("turntable")
            resourceInfo.loadImage(
                this,
                requireView().findViewById<AppCompatImageView>(R.id.rd),
                it
            )
        }
        val resourceInfo = RemoteResManager.getResource("turntable")
        resourceInfo.loadImage(
            this,
            requireView().findViewById<AppCompatImageView>(R.id.a73),
            "img_reward_banner.webp"
        )

        setupRewardLayoutIfNeed()
    }

    /**
     * launchWhenResumed suspends while the fragment is not resumed, so the countdown pauses in the
     * background. In the foreground the three 1000 ms steps plus 500 ms take 3.5 s.
     */
    private fun setupRewardLayoutIfNeed() = lifecycleScope.launchWhenResumed {
        if (NativeAdManager.isAdReady("lucky_spin_reward_interstitial")) {
            //有广告，
            logStat("double_reward_dialog", "countdown_start", rewardCoins)
            // Back presses and outside taps cannot close the dialog during the countdown. The acm
            // view made visible here still dismisses on click, which leaves showReward false.
            dialog?.setCancelable(false)
            requireView().findViewById<TextView>(R.id.acm).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.ace).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.s1).visibility = View.VISIBLE
            // The countdown label reads 2, then 1, then 0, each after a one-second delay.
            for (i in 2 downTo 0) {
                delay(1000)
                requireView().findViewById<TextView>(R.id.acb).text = i.toString()
            }
            delay(500)
            showReward = true
            dismissAllowingStateLoss()
        } else {
            //无广告
            requireView().findViewById<TextView>(R.id.aca).text = getString(R.string.wb, rewardCoins)
            logStat("normal_reward_dialog", "have_ad", rewardCoins)
        }
    }

    fun logStat(obj: String, status: String, count: Int) {
        // Every event is sent as "lucky_spin_action" with act "home_imp", and the count is sent as
        // a string.
        reportAction(
            "lucky_spin_action",
            "act" to "home_imp",
            "object" to obj,
            "status" to status,
            "count" to count.toString()
        )
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissCallback?.invoke(showReward)
        // Clearing the callback after invoking it makes it fire at most once per instance.
        dismissCallback = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The lambda holds the calling fragment and cannot be restored. A recreated dialog starts
        // without it, and this instance drops it at destroy.
    }

    override fun onDestroy() {
        super.onDestroy()
        // The lambda captures the calling fragment, so dropping it here keeps it from outliving
        // this dialog.
        dismissCallback = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
            setBackgroundDrawableResource(android.R.color.transparent)
            setWindowAnimations(R.style.t3)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (manager.isDestroyed || manager.isStateSaved) {
            return
        }
        super.show(manager, tag)
    }

    private var dismissCallback: ((Boolean) -> Unit)? = null
    /**
     * The caller's callback receives true only after the ad's completion callback fires. It
     * receives null when no ad was earned, or when the ad object is not a SplashAdObject. It never
     * receives false.
     */
    fun show(fragment: Fragment, rewardCoins: Int, callback: ((Boolean?) -> Unit)? = null) {
        this.rewardCoins = rewardCoins
        dismissCallback = {
            //点击同意，当前没有奖励，拉取广告
            if (it) {
                val adInfo = NativeAdManager.getAdInfo("lucky_spin_reward_interstitial", true)
                if (adInfo is SplashAdObject) {
                    logStat("double_reward_dialog", "ad_play", rewardCoins)
                    // The ad's completion closes it: the reward is reported then.
                    adInfo.showWithCallback(fragment.requireActivity()) {
                        callback?.invoke(true)
                    }
                } else {
                    callback?.invoke(null)
                }
            } else {
                callback?.invoke(null)
            }
        }
        // Using the child fragment manager ties the dialog's lifecycle to the given fragment.
        show(fragment.childFragmentManager, TAG)
    }
}
