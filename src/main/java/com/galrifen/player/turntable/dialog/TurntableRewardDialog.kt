/*
 * Full-screen dialog that shows a turntable reward: an amount label, an SVGA animation chosen by
 * sign-in state and amount, an optional description, a remind-me row, and a particle burst for
 * large rewards. Callers go through show(fm, ...), showLuckyBagOpen or showSignSuc. These set
 * describeRes, showRemind, isChecked, sourceName and dismissCallback before the fragment is added,
 * and initView reads them when it builds the view. On dismissal the callback gets the remind
 * checkbox state if that row was shown, and true otherwise. The no-arg constructor passes -1
 * credits, which makes initView dismiss at once.
 */
package com.galrifen.player.turntable.dialog

import android.content.DialogInterface
import android.graphics.Rect
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.animation.PathInterpolatorCompat
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.turntable.widget.ParticleView
import kotlinx.coroutines.delay

class TurntableRewardDialog(
    private var credits: Int,
    private var isSignIn: Boolean,
    private val skipAd: Boolean = false,
    private val rewardRes: Int = R.drawable.tq
) : BaseDialogFragment() {

    /**
     * String resource for the description text; 0 keeps that text hidden.
     */
    private var describeRes: Int = 0
    /**
     * Set only by showSignSuc; it turns on the remind row and decides what onDismiss reports.
     */
    private var showRemind: Boolean = false
    /**
     * Starting selection of the remind checkbox, taken from the stored remind_sign_in_status
     * value.
     */
    private var isChecked: Boolean = false
    private var dismissCallback: ((Boolean) -> Unit)? = null

    /**
     * When set, it replaces the state-based animation choice and shortens the particle delay from
     * 500 ms to 300 ms.
     */
    var sourceName: String? = null

    constructor() : this(-1, false)

    override fun getLayoutId(): Int = R.layout.e0

    override fun initView(savedInstanceState: Bundle?) {
        // Negative credits mark a dialog built with the no-arg constructor, so it closes before
        // any view setup.
        if (credits < 0) {
            dismiss()
            return
        }
        // Zero credits hide the amount label; a positive amount fades and slides in after 500 ms.
        requireView().findViewById<TextView>(R.id.gi).visibility = if (credits > 0) View.VISIBLE else View.GONE
        if (credits > 0) {
            requireView().findViewById<TextView>(R.id.gi).text =
                    getString(R.string.g2, credits.toString())
            requireView().findViewById<TextView>(R.id.gi)
                .animate()
                .alpha(1f)
                .translationY(0f)
                .setStartDelay(500)
                .setInterpolator(PathInterpolatorCompat.create(0.25f, 0.1f, 0.25f, 1.0f))
                .start()
        }
        requireView().findViewById<TextView>(R.id.gi).setCompoundDrawablesRelativeWithIntrinsicBounds(
                rewardRes, 0, 0, 0)

        val res = RemoteResManager.getResource("turntable")
        // sourceName wins if set. Otherwise a sign-in uses sign_suc when credits > 0 and sign_fail
        // otherwise, and a non-sign-in uses reward_box. A path that does not resolve becomes an
        // empty string.
        requireView().findViewById<SVGAnimationView>(R.id.a4i).loadAnimation(sourceName ?: run {
            res.resourcePath(if (isSignIn) {
                if (credits > 0) {
                    "sign_suc.svga"
                } else {
                    "sign_fail.svga"
                }
            } else {
                showAd()
                "reward_box.svga"
            }) ?: ""
        })

        if (describeRes != 0) {
            requireView().findViewById<TextView>(R.id.hi).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.hi).text = getString(describeRes)
            requireView().findViewById<TextView>(R.id.hi)
                .animate()
                .setStartDelay(500)
                .alpha(1f)
                .start()
        }
        if (showRemind) {
            requireView().findViewById<LinearLayout>(R.id.a03).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.en).isSelected = isChecked
            requireView().findViewById<LinearLayout>(R.id.a03)
                .animate()
                .setStartDelay(500)
                .alpha(1f)
                .start()
            // Tapping anywhere on the row toggles the checkbox, and onDismiss reads its final
            // state.
            requireView().findViewById<LinearLayout>(R.id.a03).setOnClickListener {
                requireView().findViewById<AppCompatImageView>(R.id.en).isSelected = !requireView().findViewById<AppCompatImageView>(R.id.en).isSelected
            }
        }
        requireView().findViewById<TextView>(R.id.dk)
            .animate()
            .setStartDelay(500)
            .alpha(1f)
            .start()
        // dismissAllowingStateLoss lets the close text work even after the fragment manager has
        // saved its state.
        requireView().findViewById<TextView>(R.id.dk).setOnSafeClickListener {
            dismissAllowingStateLoss()
        }
        // Particles run only for non-sign-in rewards of at least 30 credits: 30 bursts, but 29 or
        // any sign-in returns here.
        if (isSignIn || credits < 30) {
            return
        }
        // Bursts the particles at the upper third of the reward animation
        lifecycleScope.launchWhenResumed {
            val delayInLong = if (sourceName == null) {
                500L
            } else {
                300L
            }
            delay(delayInLong)
            requireView().findViewById<ParticleView>(R.id.xi)
                .performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING)
            // The ribbons start one third down the animation's visible rect; for example, a top of
            // 200 and a height of 600 start them at 400.
            val svgBox = Rect()
            requireView().findViewById<SVGAnimationView>(R.id.a4i)?.getGlobalVisibleRect(svgBox)
            requireView().findViewById<ParticleView>(R.id.xi)?.startRibbons(svgBox.top + svgBox.height() / 3f)
        }
    }

    private fun showAd() {}

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // requireView() throws if the view is already gone at this point.
        dismissCallback?.invoke(if (showRemind) requireView().findViewById<AppCompatImageView>(R.id.en).isSelected else true)
    }

    override fun onStart() {
        super.onStart()
        // Stretches the window to full size with a transparent background, so the layout draws its
        // own backdrop.
        dialog?.window?.let {
            it.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.setWindowAnimations(R.style.t4)
        }
    }

    fun showLuckyBagOpen(fm: FragmentManager,
                         callback: (
                             Boolean) -> Unit) {
        // Setting sourceName before showing makes initView play the gift-opening animation instead
        // of the state-based one.
        sourceName = RemoteResManager.getResource("turntable").resourcePath("gift_open.svga")
        show(
                fm, dismissCallback = callback)
    }

    fun showSignSuc(fragmentManager: FragmentManager,
                    callback: (Boolean) -> Unit) {
        // A stored status of 1 means the reminder is on, so the checkbox starts selected.
        val status = AudioPreferences.getInt2("remind_sign_in_status", 0)
        showRemind = true
        isChecked = status == 1
        show(
                fragmentManager, dismissCallback = callback)
    }

    /**
     * Stores the description and callback for initView and onDismiss, then adds the dialog under
     * TAG.
     */
    fun show(fm: FragmentManager, describeRes: Int = 0, dismissCallback: ((Boolean) -> Unit)? = null) {
        this.describeRes = describeRes
        this.dismissCallback = dismissCallback
        show(fm, TAG)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // DialogFragment.show commits a transaction, which throws once state is saved, so in that
        // case the call returns without showing.
        if (manager.isDestroyed || manager.isStateSaved) return
        super.show(manager, tag)
    }
}
