/*
 * Dialog shown when spins run out, offering extra chances for watching a rewarded ad. The count
 * comes from remote config and is both shown in the text and passed to the callback. Tapping the
 * ad area shows a spinner, requests the ad through AdManager and, on reward, passes the count on
 * and closes. Dismissing removes the ad manager's callbacks stored under the ad key.
 */
package com.galrifen.player.turntable.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.wapper.RewardAdManager
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.player.ad.AdManager
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

class ReachLimitDialog() : BaseDialogFragment() {
    var rewardCallback: ((Int) -> Unit)? = null
    private val rewardAd = "lucky_spin_rewardvideo"
    override fun getLayoutId(): Int = R.layout.dg

    /**
     * Read once on first use from turntable/rotate_info; when limit_by_reward is absent the value
     * is 5, so the text and the reward both use 5.
     */
    val limitByReward by lazy {
        val remoteConfig = RemoteConfig.instance
        Preconditions.checkNotNull(RemoteConfig.initParams, "please call init method first")
        val limit = remoteConfig.getConfig("turntable", "rotate_info")
            .getInt("limit_by_reward", 5)
        limit
    }

    override fun initView(bundle: Bundle?) {
        requireView().findViewById<TextView>(R.id.acg).run {
            text = getString(R.string.a6, limitByReward)
        }
        val btnClose = requireView().findViewById<AppCompatImageView>(R.id.dp)
        b.setOnSafeClickListener(btnClose, 0, { dismiss() }, 1)
        val layout = requireView().findViewById<FrameLayout>(R.id.dv)
        b.setOnSafeClickListener(layout, 0, {
            val videoLoading = requireView().findViewById<AppCompatImageView>(R.id.ade)
            // A visible spinner means a request is already running, so further taps are ignored
            // until stopLoading hides it.
            if (videoLoading.visibility != View.VISIBLE) {
                showRewardVideo()
            }
        }, 1)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // The same key is used by LuckyBagDialog, so this removal applies to entries under that
        // key whichever dialog registered them.
        RewardAdManager.loadCallbacks.remove("lucky_spin_rewardvideo")
        RewardAdManager.completeCallbacks.remove("lucky_spin_rewardvideo")
        RewardAdManager.rewardCallbacks.remove("lucky_spin_rewardvideo")
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.run {
            this.setBackgroundDrawableResource(android.R.color.transparent)
            this.setWindowAnimations(R.style.t2)
        }
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // DialogFragment.show commits a fragment transaction, which throws after state is saved,
        // so showing is silently skipped instead.
        if (manager.isDestroyed || manager.isStateSaved) {
            return
        }
        super.show(manager, tag)
    }

    /**
     * The callback is stored even when the guarded show declines to display the dialog.
     */
    fun show(fragmentManager: FragmentManager, callback: (Int) -> Unit) {
        rewardCallback = callback
        show(fragmentManager, TAG)
    }

    /**
     * Swaps the chances text for the ade spinner and runs animation ba on it with an ease-in-out
     * curve.
     */
    fun showLoading() {
        val tvGetChances = requireView().findViewById<TextView>(R.id.acg)
        tvGetChances.isVisible = false
        val loadingView = requireView().findViewById<AppCompatImageView>(R.id.ade)
        loadingView.isVisible = true
        val videoLoading = requireView().findViewById<AppCompatImageView>(R.id.ade)
        val animation: Animation = AnimationUtils.loadAnimation(activity, R.anim.ba)
        val interpolator: Interpolator = PathInterpolatorCompat.create(0.42f, 0.1f, 0.58f, 0.9f)
        animation.interpolator = interpolator
        videoLoading.startAnimation(animation)
    }

    fun showRewardVideo() {
        lifecycleScope.launchWhenResumed {
            showLoading()
            // On reward the callback receives limitByReward, for example 5 by default, and the
            // dialog then closes with state loss allowed.
            AdManager.prepareReward(requireActivity(), rewardAd, "limit_reward") {
                rewardCallback?.invoke(limitByReward)
                dismissAllowingStateLoss()
            }
            // Runs once prepareReward returns, restoring the text and stopping the spinner so the
            // ad area can be tapped again.
            stopLoading()
        }
    }

    /**
     * Reverses showLoading: the text comes back, and the spinner is hidden with its animation
     * cleared.
     */
    fun stopLoading() {
        requireView().findViewById<TextView>(R.id.acg).isVisible = true
        requireView().findViewById<AppCompatImageView>(R.id.ade).run {
            isVisible = false
            clearAnimation()
        }
    }
}
