/*
 * Ad action for the coins-not-enough dialog. It reports an ad_speed click if a tracker exists,
 * then shows the speed-up ad with callback as its close handler.
 */
package com.galrifen.player.helper

import android.content.Context
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.reportSpeedUp

class SpeedUpClickAction(
    val tracker: DeeplinkBean?,
    val context: Context,
    val callback: ((SpeedUpDialogHelper.SpeedUpResult) -> Unit)
) : () -> Unit {
    override fun invoke() {
        tracker?.reportSpeedUp("click", "coins_notenough_dialog", "ad_speed")
        SpeedUpDialogHelper.showSpeedUpAd(
            context,
            tracker,
            close = callback
        )
    }
}
