/*
 * Grants the dialog's current rewardValue through CoinManager. It adds coins when isRewardCoins is
 * true and life otherwise, tagging both with ad_reward_dialog.
 */
package com.galrifen.player.coins.dialog

import com.galrifen.player.coins.manager.CoinManager

/**
 * 获得奖励的回调
 */
class RewardGrantCallback(private val dialog: CollectRewardDialog) : (Boolean) -> Unit {
    override fun invoke(p1: Boolean) {
        if (dialog.isRewardCoins) {
            CoinManager.addCoins(dialog.rewardValue, "ad_reward_dialog")
        } else {
            CoinManager.addLife(dialog.rewardValue, "ad_reward_dialog")
        }
    }
}
