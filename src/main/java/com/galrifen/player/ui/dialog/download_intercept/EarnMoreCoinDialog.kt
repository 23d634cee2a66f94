/*
 * Invites users holding fewer than 200 coins to open the turntable screen, at most once per day as
 * judged by isSameDayOrNow. showIfNeed checks a stored timestamp and the coin count, saves the new
 * show time, shows the dialog and logs an impression. initView shows the coin count and gives one
 * button a theme-colored rounded background. In initEvent both buttons log an action and dismiss,
 * and one of them first navigates when the current activity is MainActivity.
 */
package com.galrifen.player.ui.dialog.download_intercept

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.init.isSameDayOrNow
import com.galrifen.player.turntable.fragment.TurntableFragment
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.utils.ext.CachedLongProperty
import com.galrifen.player.utils.ext.reportAction
import com.galrifen.skin.content.res.SkinResources

class EarnMoreCoinDialog(context: Context) : BaseDialog(context) {

    /**
     * The delegate keyed by "last_show_earn_coin_dialog" backs the daily check in showIfNeed,
     * which both reads and writes it.
     */
    private var lastShowEarnMoreCoinDialog: Long by CachedLongProperty("last_show_earn_coin_dialog")

    /**
     * Every event shares the same event name and page; obj is never passed here, so "object" is
     * always null.
     */
    private fun logStatistic(action: String, obj: String? = null) {
        reportAction(
            "pdisk_download_reward_action",
            "act" to action,
            "page" to "coin_guide_dialog",
            "object" to obj
        )
    }

    override fun getLayoutId() = R.layout.lp

    override fun getWindowAnimStyleId() = R.style.t2

    override fun getWidth() = ViewGroup.LayoutParams.WRAP_CONTENT

    override fun initEvent() {
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.ag2).setOnSafeClickListener {
            logStatistic("win_coin")
            // Navigation happens only when the top activity is MainActivity with a non-null
            // navController; otherwise the tap just logs and dismisses.
            ActivityStack.getInstance().currentActivity.let {
                if (it is MainActivity) {
                    it.navController?.navigate(
                        R.id.action_turntable, TurntableFragment
                            .createArgs("deeplink")
                    )
                }
            }
            dismiss()
        }
        findViewById<TextView>(R.id.afz).setOnSafeClickListener {
            logStatistic("no_thanks")
            dismiss()
        }
    }

    override fun initView(bundle: Bundle?) {
        findViewById<TextView>(R.id.acc).text = CoinManager.coinsCount.toString()
        val color = SkinResources.getThemeColor(context, R.color.colorPrimary)
        val radius = context.resources.getDimensionPixelOffset(R.dimen.u2)
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.shape = GradientDrawable.RECTANGLE
        if (radius != 0) {
            drawable.cornerRadius = radius.toFloat()
        }
        findViewById<TextView>(R.id.ag2).background = drawable
    }

    fun showIfNeed() {
        // Both conditions must hold: with a stored time from a previous day, a count of 199 shows
        // the dialog, while 200 does not because the comparison is strict.
        if (!lastShowEarnMoreCoinDialog.isSameDayOrNow() &&
            CoinManager.coinsCount < 200
        ) {
            // The time is saved before show(), so a second call on the same day is blocked by the
            // check above.
            lastShowEarnMoreCoinDialog = System.currentTimeMillis()
            show()
            // The impression is logged only on this path, never when the checks block the dialog.
            logStatistic("imp")
        }
    }

}
