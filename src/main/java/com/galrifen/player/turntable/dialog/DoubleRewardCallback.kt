/*
 * Ad-finished callback for the new reward dialog that logs whether the ad played to the end or was
 * stopped, then passes the flag on to the wrapped callback.
 */
package com.galrifen.player.turntable.dialog

class DoubleRewardCallback(private val dialog: TurntableNewRewardDialog,
                           private val callback: ((Boolean) -> Unit)?) : ((Boolean) -> Unit) {

    override fun invoke(adEnd: Boolean) {
        var credits = dialog.rewardCoins
        val action = if (adEnd) {
            // A finished ad doubles only the logged amount, so 20 coins is logged as 40, while
            // dialog.rewardCoins stays unchanged.
            credits *= 2
            "ad_play_end"
        } else {
            "ad_play_stop"
        }
        dialog.logStat("double_reward_dialog", action, credits)
        callback?.invoke(adEnd)
    }
}
