/*
 * Runs the reward-video step for GameBeforeDialogView: it shows and spins the R.id.ade loader,
 * hides R.id.ajg, asks the coins center for an ad, and then restores both views.
 */
package com.galrifen.player.coins.dialog

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.startLoadingRotation
import com.galrifen.player.coins.util.CoinsUtils

suspend fun GameBeforeDialogView.tryShowRewardVideo() {
    val loading = container.findViewById<AppCompatImageView>(R.id.ade)
    loading.visibility = View.VISIBLE

    loading.startLoadingRotation()

    val button = container.findViewById<View>(R.id.ajg)
    button.visibility = View.GONE

    // A true result fires onRewardSuccess. In both cases loadJob is cleared before dismiss, so
    // dismiss does not cancel this running coroutine.
    CoinsUtils.getCoinsCenter().checkAd {
        if (it) {
            onRewardSuccess?.invoke()
        }

        loadJob = null
        dismiss()
    }

    // Runs once checkAd returns; clearAnimation stops any view animation left on the loader.
    button.visibility = View.VISIBLE
    container.findViewById<AppCompatImageView>(R.id.ade).visibility = View.GONE
    container.findViewById<AppCompatImageView>(R.id.ade).clearAnimation()
}
