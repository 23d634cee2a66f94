/*
 * Turns a boolean ad outcome into a speed-up result and forwards it with the stored tag. True
 * builds a result from true and "ad_speed"; false builds one from false and "ad_incomplete".
 */
package com.galrifen.player.audiohost

import com.galrifen.player.helper.SpeedUpDialogHelper

class AutoPlaySpeedUpCallback(val callback: (SpeedUpDialogHelper.SpeedUpResult, String) -> Unit, private val tag: String): (Boolean)->Unit {

    override fun invoke(showAd: Boolean) {
        val res = if (showAd) {
            SpeedUpDialogHelper.SpeedUpResult(true, "ad_speed")
        } else {
            SpeedUpDialogHelper.SpeedUpResult(false, "ad_incomplete")
        }
        callback.invoke(res, tag)
    }
}
