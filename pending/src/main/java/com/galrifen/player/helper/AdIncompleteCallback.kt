/*
 * Routes a Boolean outcome: true shows the speed-up ad again from the saved state, and false
 * reports a failed SpeedUpResult tagged "ad_incomplete".
 */
package com.galrifen.player.helper

class AdIncompleteCallback(
    private val state: SpeedUpDialogHelper.AdSpeedUpResultHandler
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        if (p1 as Boolean) {
            SpeedUpDialogHelper.showSpeedUpAd(
                state.context,
                state.ad,
                state.flag,
                false,
                state.callback
            )
        } else {
            state.callback.invoke(SpeedUpDialogHelper.SpeedUpResult(false, "ad_incomplete"))
        }
    }
}
