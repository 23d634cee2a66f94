/*
 * After a 250 ms pause, draws one of six bag amounts at equal odds, shows the bag opened, and
 * credits that same amount through handleWinReward from the dialog callback.
 */
package com.galrifen.player.turntable.fragment

import com.galrifen.player.turntable.dialog.TurntableRewardDialog
import java.util.Random
import kotlinx.coroutines.delay

suspend fun TurntableFragment.showLuckyBag() {
    delay(250)
    val getReward = arrayOf(77, 88, 99, 101, 128, 171)[Random().nextInt(6)]

    TurntableRewardDialog(getReward, false).showLuckyBagOpen(
        childFragmentManager
    ) { _ ->
        handleWinReward(getReward, false, "gift_reward")
    }
}
