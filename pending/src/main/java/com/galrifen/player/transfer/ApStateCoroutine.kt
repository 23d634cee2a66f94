/*
 * When the given access-point state does not count as enabled, logs that state under the host's
 * tag and asks the receive view model to start the hotspot for the host fragment.
 */
package com.galrifen.player.transfer

import com.galrifen.player.transfer.viewmodel.TransferReceiveViewModel
import com.elvino.hotspot.controller.HotspotFacade

class ApStateCoroutine(
    private val fragment: TransferReceiveFragment.ApStateObserver,
    private val apState: Int
) {
    fun invoke() {
        if (!HotspotFacade.apManager.isApEnabled(apState)) {
            com.didiglobal.booster.instrument.c.logInfo(
                fragment.host.TAG,
                "apStateLiveData apState:$apState"
            )
            (fragment.host.vm() as TransferReceiveViewModel).handleStartHotspot(fragment.host)
        }
    }
}
