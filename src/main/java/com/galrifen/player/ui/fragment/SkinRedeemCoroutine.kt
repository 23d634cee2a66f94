/*
 * Runs a skin redeem inside a coroutine. It shows a loading dialog and downloads the skin if it
 * has a remote source. It keeps the dialog up for at least 1.5 seconds, then either applies the
 * skin or shows an error dialog. Finally it logs which dialog was shown.
 */
package com.galrifen.player.ui.fragment

import android.text.TextUtils
import com.galrifen.player.common.skin.Skin
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.turntable.dialog.TurntableLoadingDialog
import com.galrifen.player.turntable.dialog.TurntableStatusDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay

/** The skin being redeemed and the preview page that redeems it. */
class SkinRedeemHolder(val fragment: SkinPreViewFragment, val skin: Skin)

suspend fun CoroutineScope.redeemSkin(holder: SkinRedeemHolder) {
    val dialog = TurntableLoadingDialog()
    val startTime = System.currentTimeMillis()
    var dialogType = -1
    /**
     * The lambda cancels the receiver scope, so once the dialog calls it the redeem stops at its
     * next suspension point.
     */
    dialog.show(holder.fragment.childFragmentManager) {
        cancel()
    }
    /**
     * A skin with no remote URL is never downloaded and ends at the network error dialog.
     */
    if (!TextUtils.isEmpty(holder.skin.remoteSourceUrl)) {
        try {
            SkinManager.getInstance().downloadSkin(
                holder.skin.remoteSourceUrl,
                holder.skin.remoteSourceMd5
            )
            dialogType = 0
        } catch (e: Exception) {
            // a failed download keeps dialogType at -1
        }
    }

    val needWaitTime = 1500
    val waitTime = System.currentTimeMillis() - startTime
    /**
     * For example, a 400 ms download adds a delay of about 1100 ms.
     */
    if (waitTime < needWaitTime) {
        delay(needWaitTime + startTime - System.currentTimeMillis())
    }
    dialog.cancelLoading()
    var page: String
    when (dialogType) {
        0 -> {
            // The skin is redeemed before it is requested as the active skin.
            holder.fragment.vm().redeem(holder.skin)
            holder.fragment.vm().requestChangeSkin(holder.skin)

            page = "redeem_suc_dialog"
        }
        1 -> {
            TurntableStatusDialog().showTimeError(holder.fragment.childFragmentManager)
            page = "redeem_fail_dialog"
        }
        else -> {
            TurntableStatusDialog().showNetError(holder.fragment.childFragmentManager)
            page = "error_network_dialog"
        }
    }
    /**
     * Sent in every branch, with the page name chosen above.
     */
    holder.fragment.vm().statistic("shop_home_imp", page, holder.skin.realName)
}
