/*
 * Loads a reward ad for a deeplink within a timeout and shows it. A missing deeplink, a missing ad
 * key, or a timeout or null load each call loadError. A shown ad passes its continue flag to
 * continueAction, then the dialog is dismissed.
 */
package com.galrifen.player.ui.dialog

import com.galrifen.player.ad.AdManager
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.getSpeedUpRewardKey
import kotlinx.coroutines.withTimeoutOrNull

suspend fun LoadingAdDialog.loadAdCoroutine(
    deeplink: DeeplinkBean?,
    timeout: Long
) {
    deeplink ?: run {
        loadError()
        return
    }
    val adId = deeplink.getSpeedUpRewardKey() ?: run {
        loadError()
        return
    }
    val ad = withTimeoutOrNull(timeout) {
        AdManager.loadRewardWithTimeout(adId)
    } ?: run {
        loadError()
        return
    }
    AdManager.showRewardAd(ad) { continueWatch ->
        continueAction?.invoke(continueWatch)
        dismiss()
    }
}
