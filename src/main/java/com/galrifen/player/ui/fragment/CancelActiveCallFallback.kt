/*
 * Cancels the SkinDownloader's current call when one exists; otherwise it does nothing.
 */
package com.galrifen.player.ui.fragment

import com.galrifen.player.manager.SkinDownloader

internal object CancelActiveCallFallback : () -> Unit {
    override fun invoke() {
        SkinDownloader.getInstance().currentCall?.cancel()
    }
}
