/*
 * Passes a speed-up dialog result to the banner owner with the context, then reports it with the
 * owner's deeplink info and a banner source tag.
 */
package com.galrifen.player.audiohost

import android.content.Context
import com.galrifen.player.helper.SpeedUpDialogHelper.SpeedUpResult

class SpeedBannerCallback(private val bannerOwner: PlayerSpeedUpImpl, private val context: Context) :
    (SpeedUpResult) -> Unit {
    override fun invoke(result: SpeedUpResult) {
        bannerOwner.onSpeedUpResult(context, result.success)
        result.reportResult(bannerOwner.deeplinkInfo, "play_speed_up_banner")
    }
}
