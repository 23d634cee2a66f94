/*
 * Full-screen dialog offering a lucky bag that is opened by watching a rewarded ad. Tapping the
 * action button disables it and asks AdManager for the reward ad. The disabled button then acts as
 * the marker that an ad attempt started. When the fragment resumes after that, it closes itself
 * and either calls the callback passed to show or shows a toast, depending on isGainRewardVideo.
 */
package com.galrifen.player.turntable.dialog

import android.os.Bundle
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.base.utils.CommonUtils
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.player.ad.AdManager
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.utils.EventTracker

class LuckyBagDialog() : BaseDialogFragment() {

    /**
     * Set only by show(fragmentManager, callback); with the plain show it stays null and a reward
     * does nothing.
     */
    private var rewardCallback: (() -> Unit)? = null
    override fun getLayoutId(): Int = R.layout.d6
    private val rewardAd = "lucky_spin_rewardvideo"

    //判断是否在看完激励视频后是否获得奖励
    private var isGainRewardVideo = false

    /**
     * Plays gift_close.svga in view a4i only when the turntable resource is ready and the path is
     * non-empty; otherwise the view is left untouched.
     */
    internal fun initRemoteReousrce() {
        val resource = RemoteResManager.getResource("turntable")
        if (resource.isReady) {
            val giftClose = "gift_close.svga"
            resource.resourcePath(giftClose)
                ?.takeIf { it.isNotEmpty() }?.let { path ->
                    SVGAnimationView.playFile(requireView().findViewById<SVGAnimationView>(R.id.a4i), path)
                }

        }
    }

    /**
     * Title fades to full opacity and slides to its resting position after 400 ms on an ease
     * curve, and both buttons fade in after 500 ms.
     */
    override fun initView(bundle: Bundle?) {

        val resource = RemoteResManager.getResource("turntable")
        val ivSurprise = requireView().findViewById<AppCompatImageView>(R.id.ri)
        val ivTitle = requireView().findViewById<AppCompatImageView>(R.id.ri)
        resource.loadImage(this, ivSurprise, "ic_super_surprise.png")

        ivTitle.animate()
            .alpha(1f)
            .translationY(0f)
            .setStartDelay(400)
            .setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1f))
            .start()
        requireView().findViewById<TextView>(R.id.dk).animate().setStartDelay(500).alpha(1f).start()
        requireView().findViewById<TextView>(R.id.dy).animate().setStartDelay(500).alpha(1f).start()

        val btnAction = requireView().findViewById<TextView>(R.id.dk)
        btnAction.setOnClickListener {
            // Disabling first both blocks repeated taps and signals onResume that the ad flow was
            // started.
            btnAction.isEnabled = false

            // The ad request waits until the fragment is resumed; its callback only records that
            // the reward was earned, and the payout happens later in onResume.
            lifecycleScope.launchWhenResumed {
                AdManager.prepareReward(requireActivity(), rewardAd, "gift_reward") {
                    isGainRewardVideo = true
                }
            }
            EventTracker.getInstance().logEventPairs(
                "lucky_spin_action",
                "act", "home_click",
                "object", "gift_open_button"
            )
        }

        val btnNo = requireView().findViewById<TextView>(R.id.dy)
        b.setOnSafeClickListener(btnNo, 0, { dismiss() }, 1)

        initRemoteReousrce()
    }

    override fun onResume() {
        super.onResume()
        val btnAction = requireView().findViewById<TextView>(R.id.dk)
        // An enabled button means no ad was attempted, so an ordinary resume leaves the dialog
        // open.
        if(!btnAction.isEnabled) {
            // Dismissed with state loss allowed because this can run while state is being
            // restored; the result is reported right after.
            dismissAllowingStateLoss()
            // 激励视频已看完,关闭激励视频后直接发奖励
            if (isGainRewardVideo) {
                rewardCallback?.invoke()
            }else {
                //激励视频被取消
                CommonUtils.showToastLong(AppGlobals.context, R.string.f5)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs in onStart because the dialog window exists by then: transparent background, style
        // t2 animations, and full-screen size.
        dialog?.window?.run {
            this.setBackgroundDrawableResource(android.R.color.transparent)
            this.setWindowAnimations(R.style.t2)
            this.setLayout(MATCH_PARENT, MATCH_PARENT)
        }
    }

    /**
     * Stores the callback before showing so it is in place before any ad can finish.
     */
    fun show(fragmentManager: FragmentManager, callback: () -> Unit) {
        rewardCallback = callback
        show(fragmentManager, TAG)
    }
}
