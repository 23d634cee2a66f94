/*
 * Close action for the coins-not-enough dialog. It reports a close_button click when a tracker
 * exists, then hands callback a failed SpeedUpResult with reason coin_not_enough.
 */
package com.galrifen.player.helper

import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.reportSpeedUp

class CoinNotEnoughCallback(
    val tracker: DeeplinkBean?,
    val callback: ((SpeedUpDialogHelper.SpeedUpResult) -> Unit)
) : () -> Unit {
    override fun invoke() {
        tracker?.reportSpeedUp("click", "coins_notenough_dialog", "close_button")
        callback.invoke(SpeedUpDialogHelper.SpeedUpResult(false, "coin_not_enough"))
    }
}
