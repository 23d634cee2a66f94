/*
 * Shows a reward dialog for either coins or vitality. Callers pick the kind and amount with
 * setCoinsValue or setVitalityValue before initView builds the views. Tapping the button swaps in
 * a spinning loader, blocks cancelling by outside touch, and launches a coroutine that asks the
 * coins center to check an ad. A true result runs onReward, and the dialog is then dismissed. The
 * click, stopLoading and onStop all share rewardVideoJob, and the last two cancel it.
 */
package com.galrifen.player.coins.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.base.utils.startLoadingRotation
import com.galrifen.player.coins.base.BaseDialog
import com.galrifen.player.coins.util.CoinsUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class CollectRewardDialog(context: Context) : BaseDialog(context) {

    // 广告任务
    var rewardVideoJob: Job? = null

    // 金币（生命值）的值
    var rewardValue: Int = 0

    // true 为金币，false 为生命值
    var isRewardCoins: Boolean = false

    // 引用 Fragment
    private var fragment: Fragment? = null

    override val layoutId: Int get() = R.layout.lk

    /**
     * 获取金币
     */
    fun setCoinsValue(fragment: Fragment, value: Int): CollectRewardDialog {
        // Returns this so calls can be chained. It must run before initView, which reads
        // isRewardCoins and rewardValue.
        this.fragment = fragment
        this.isRewardCoins = true
        this.rewardValue = value
        return this
    }

    /**
     * 获取生命值
     */
    fun setVitalityValue(fragment: Fragment, value: Int): CollectRewardDialog {
        // Same contract as setCoinsValue, but it clears isRewardCoins so that initView shows the
        // vitality text and image.
        this.fragment = fragment
        this.isRewardCoins = false
        this.rewardValue = value
        return this
    }

    /**
     * 奖励
     */
    fun onReward() {}

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        // Starts as coin_action and switches to vitality_action only in the else branch, so both
        // reports below carry the chosen kind.
        var action = "coin_action"
        if (isRewardCoins) {
            findViewById<TextView>(R.id.aco)!!.setText(R.string.aeu)
            findViewById<AppCompatImageView>(R.id.al0)!!.setImageResource(R.drawable.a16)
        } else {
            action = "vitality_action"
            findViewById<TextView>(R.id.aco)!!.setText(R.string.aev)
            findViewById<AppCompatImageView>(R.id.al0)!!.setImageResource(R.drawable.a17)
        }

        // Shows the amount with a plus sign; for example, a rewardValue of 50 displays "+50".
        findViewById<TextView>(R.id.atr)!!.setText("+$rewardValue")
        findViewById<LinearLayout>(R.id.alf)!!.setOnSafeClickListener {
            findViewById<View>(R.id.ajg)!!.visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ade)!!.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ade)!!.startLoadingRotation()
            // While the ad check runs, touching outside no longer closes the dialog. stopLoading
            // turns this back on.
            setCanceledOnTouchOutside(false)

            rewardVideoJob = GlobalScope.launch(Dispatchers.Main) {
                CoinsUtils.getCoinsCenter().checkAd {
                    if (it) {
                        onReward()
                    }
                    // Dismisses whether the check reported true or false, then clears the job
                    // reference.
                    dismiss()
                    rewardVideoJob = null
                }
                // Restores the button and loader once checkAd returns, whatever its result.
                stopLoading()
            }

            CoinsUtils.reportCoinsAction(
                "object" to action,
                "act" to "click",
                "page" to "ad_reward_dialog"
            )
        }

        // The impression is reported each time initView runs, before any click.
        CoinsUtils.reportCoinsAction(
            "object" to action,
            "act" to "imp",
            "page" to "ad_reward_dialog"
        )
    }

    override fun onStop() {
        super.onStop()
        // Cancels any pending ad check when the dialog stops.
        rewardVideoJob?.cancel()
    }

    /**
     * 结束加载
     */
    fun stopLoading() {
        rewardVideoJob?.cancel()
        setCanceledOnTouchOutside(true)
        // Waits 300 ms on the main thread, then shows the button again and hides the stopped
        // loader.
        GlobalScope.launch(Dispatchers.Main) {
            delay(300)
            findViewById<View>(R.id.ajg)!!.visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ade)!!.clearAnimation()
            findViewById<AppCompatImageView>(R.id.ade)!!.visibility = View.GONE
        }
    }
}
