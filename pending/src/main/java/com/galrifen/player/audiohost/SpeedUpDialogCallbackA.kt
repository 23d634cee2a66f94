/*
 * Forwards each speed-up dialog result to the holder's callback, tagged with the fixed source
 * "play_speed_up_dialog".
 */
package com.galrifen.player.audiohost

import com.galrifen.player.helper.SpeedUpDialogHelper

class SpeedUpDialogCallbackA(val holder: BannerAdTarget): (com.galrifen.player.helper.SpeedUpDialogHelper.SpeedUpResult)->Unit {

    override fun invoke(it: SpeedUpDialogHelper.SpeedUpResult) {
        holder.callback.invoke(it, "play_speed_up_dialog")
    }
}
