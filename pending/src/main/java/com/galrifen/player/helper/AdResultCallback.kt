package com.galrifen.player.helper

/**
 * Routes a Boolean outcome: true shows the speed-up ad with false as the third argument and the
 * saved flag fourth, and false reports "ad_fail".
 */
class AdResultCallback(private val state: SpeedUpAdState) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        if (p1 as Boolean) {
            SpeedUpDialogHelper.showSpeedUpAd(
                state.context,
                state.ad,
                false,
                state.flag,
                state.callback
            )
        } else {
            state.callback.invoke(SpeedUpDialogHelper.SpeedUpResult(false, "ad_fail"))
        }
    }
}
