/*
 * Cancels the SkinDownloader's current call if one is set; a null call is skipped.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.player.manager.SkinDownloader

internal object CancelActiveCall : () -> Unit {
    override fun invoke() {
        SkinDownloader.getInstance().currentCall?.cancel()
    }
}
