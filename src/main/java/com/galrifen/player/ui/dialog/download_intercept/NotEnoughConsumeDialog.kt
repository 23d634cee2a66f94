/*
 * Shows a dialog when coins fall short for a download. It offers two ways forward: a trip to the
 * turntable screen, or a rewarded ad. Clicking the ad button swaps the buttons for a loading view
 * and waits up to ten seconds for an ad. It then either shows the ad or switches to a failure
 * state with a countdown. Paths meant to let the download proceed store a reason in continueReason
 * before dismissing, and the dismiss listener hands that reason to onContinueCallback.
 */
package com.galrifen.player.ui.dialog.download_intercept

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.adobject.SplashAdObject
import com.galrifen.feature.loadingstate.SubtitleLoadingView
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.dialog.DialogManager
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.ad.LoadRewardWithTimeout
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.turntable.fragment.TurntableFragment
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.utils.ext.reportAction
import com.galrifen.skin.content.res.SkinResources
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class NotEnoughConsumeDialog(
    context: Context,
    private val placement: String
) : BaseDialog(context) {
    /**
     * Holds "ad_fail_download" or "ad_suc_download" once a continue path runs; while null,
     * dismissing (for example through dismissAll on the turntable click) invokes no continue
     * callback.
     */
    private var continueReason: String? = null
    var onContinueCallback: ((String) -> Unit)? = null
    var onShowRewardCallback: (() -> Unit)? = null
    var toTurntableCallback: (() -> Unit)? = null

    /**
     * Becomes true after an ad is closed without reward, so a later ad-button click logs
     * "ad_interrupt_dialog"/"watch_button" instead of the coin-shortage labels.
     */
    private var isInterrupt = false

    override fun getLayoutId(): Int {
        return R.layout.lt
    }

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.re)
    }

    override fun getWindowAnimStyleId(): Int {
        return R.style.t2
    }

    override fun initEvent() {
        setCanceledOnTouchOutside(false)
        // The reason is read at dismiss time, so every continue path must assign continueReason
        // before calling dismiss().
        setOnDismissListener {
            continueReason?.let {
                onContinueCallback?.invoke(it)
            }
        }
        // Navigation happens only when the top activity is MainActivity, but toTurntableCallback
        // and dismissAll run in every case.
        b.setOnSafeClickListener(findViewById<TextView>(R.id.ag2), 0, {
            logDialogShow("click", "coin_not_enough_dialog", "win_coin")
            val top = ActivityStack.getInstance().currentActivity
            if (top is MainActivity) {
                val navHostFragment = top.navController
                navHostFragment?.navigate(
                    R.id.action_turntable,
                    TurntableFragment.createArgs("deeplink")
                )
            }
            toTurntableCallback?.invoke()
            DialogManager.getInstance().dismissAll()
        }, 1)
        b.setOnSafeClickListener(findViewById<FrameLayout>(R.id.afy), 0, {
            logDialogShow(
                "click",
                if (isInterrupt) "ad_interrupt_dialog" else "coin_not_enough_dialog",
                if (isInterrupt) "watch_button" else "ad_free_download"
            )
            logRewardAd("start")
            // The button row is made invisible rather than gone; closeRewardAd shows it again
            // after an interrupted ad.
            b.invisible(findViewById<LinearLayout>(R.id.amp))
            b.show(findViewById<SubtitleLoadingView>(R.id.amt))
            findViewById<SubtitleLoadingView>(R.id.amt).setAnimationState(1)
            b.lifecycleScope(this).launch {
                // Yields null when loading exceeds 10000 ms, so a slow load takes the same
                // loadError path as a failed one.
                val splashAdObject = withTimeoutOrNull(
                    10000L,
                    LoadRewardWithTimeout(placement, false)
                )
                if (splashAdObject != null) {
                    showReward(splashAdObject)
                } else {
                    loadError()
                }
            }
        }, 1)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Without the "turntable" remote resource, the turntable entry is hidden and the title
        // changed; otherwise the coin count is shown and the turntable button gets an outlined
        // background.
        if (!RemoteResManager.checkResourceExist("turntable")) {
            b.gone(findViewById<FrameLayout>(R.id.ry))
            b.gone(findViewById<TextView>(R.id.ag2))
            findViewById<TextView>(R.id.atn).text = context.getString(R.string.aez)
        } else {
            findViewById<TextView>(R.id.acc).text = CoinManager.coinsCount.toString()
            val radius = context.resources.getDimensionPixelOffset(R.dimen.u2)
            val strokeColor = SkinResources.getColor(context, R.color.colorPrimary)
            val strokeWidth = context.resources.getDimensionPixelOffset(R.dimen.l2)
            // transparent fill with a primary-colored outline
            val drawable = GradientDrawable().apply {
                setColor(0)
                shape = GradientDrawable.RECTANGLE
            }
            // A zero dimension skips the setter, leaving square corners (and, below, no outline).
            if (radius != 0) {
                drawable.cornerRadius = radius.toFloat()
            }
            if (strokeWidth != 0) {
                drawable.setStroke(strokeWidth, strokeColor)
            }
            findViewById<TextView>(R.id.ag2).background = drawable
        }
        // The ad button gets its filled background in both branches above.
        val color = SkinResources.getColor(context, R.color.colorPrimary)
        val radius = context.resources.getDimensionPixelOffset(R.dimen.u2)
        val drawable = GradientDrawable().apply {
            setColor(color)
            shape = GradientDrawable.RECTANGLE
        }
        if (radius != 0) {
            drawable.cornerRadius = radius.toFloat()
        }
        findViewById<FrameLayout>(R.id.afy).background = drawable
    }

    /**
     * Switches from loading to the failure state: it hides the loader, shows the continue button
     * and countdown text, and retitles the dialog.
     */
    fun loadError() {
        logDialogShow("imp", "ad_fail_dialog")
        b.gone(findViewById<SubtitleLoadingView>(R.id.amt))
        b.show(findViewById<TextView>(R.id.afw))
        b.show(findViewById<TextView>(R.id.acb))
        findViewById<TextView>(R.id.atn).text = context.getString(R.string.a97)
        val color = SkinResources.getColor(context, R.color.colorPrimary)
        val radius = context.resources.getDimensionPixelOffset(R.dimen.u2)
        val drawable = GradientDrawable().apply {
            setColor(color)
            shape = GradientDrawable.RECTANGLE
        }
        if (radius != 0) {
            drawable.cornerRadius = radius.toFloat()
        }
        findViewById<TextView>(R.id.afw).background = drawable
        // Uses the same reason as the countdown, so tapping continue just skips the remaining
        // wait.
        b.setOnSafeClickListener(findViewById<TextView>(R.id.afw), 0, {
            continueReason = "ad_fail_download"
            dismiss()
        }, 1)

        // count down on screen, then continue without the reward
        b.lifecycleScope(this).launch {
            // The loop shows 2, 1, then 0, each after a one-second delay; with the final 400 ms
            // pause, the dialog dismisses itself about 3.4 s after the failure.
            val s = 2
            for (i in s downTo 0) {
                delay(1000)
                findViewById<TextView>(R.id.acb).text = i.toString()
            }
            delay(400)
            continueReason = "ad_fail_download"
            dismiss()
        }
    }

    /**
     * obj defaults to null and is passed unchanged as the "object" value.
     */
    fun logDialogShow(act: String, from: String, obj: String? = null) {
        reportAction("pdisk_download_reward_action",
            "act" to act,
            "page" to from,
            "object" to obj
        )
    }

    /**
     * Restores the button row and hides the turntable button and the loader, so the user can retry
     * through the ad button, which now reports as an interrupt.
     */
    fun closeRewardAd() {
        window?.setWindowAnimations(R.style.t2)
        logDialogShow("imp", "ad_interrupt_dialog")
        isInterrupt = true

        b.show(findViewById<LinearLayout>(R.id.amp))
        b.gone(findViewById<TextView>(R.id.ag2))
        b.gone(findViewById<SubtitleLoadingView>(R.id.amt))

        findViewById<TextView>(R.id.atn).text = context.getString(R.string.a6z)
        findViewById<AppCompatTextView>(R.id.au1).text = context.getString(R.string.aex)
    }


    fun logRewardAd(act: String) {
        reportAction("reward_ad",
            "act" to act,
            "from" to "pdisk_download_rewardvideo"
        )
    }

    /**
     * The ad is shown only when a current activity exists to host it.
     */
    fun showReward(splashAdObject: SplashAdObject) {
        // Sets the t3 window animation while the ad is up; closeRewardAd sets t2 back.
        window?.setWindowAnimations(R.style.t3)
        val top = ActivityStack.getInstance().currentActivity
        if (top != null) {
            logRewardAd("imp")
            onShowRewardCallback?.invoke()
            splashAdObject.showWithCallback(top) {
                // true means the reward was earned: the dialog dismisses with the success reason.
                // false leaves it open in the interrupt state.
                if (it) {
                    logRewardAd("reward")
                    continueReason = "ad_suc_download"
                    dismiss()
                } else {
                    logRewardAd("close")
                    closeRewardAd()
                }
            }
        }
    }
}
