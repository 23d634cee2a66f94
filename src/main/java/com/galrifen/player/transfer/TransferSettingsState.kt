/*
 * Keeps the recorded Bluetooth and Wi-Fi values in a shared map and puts them back when a transfer
 * ends, after first releasing the hotspot controller and disconnecting Wi-Fi.
 */
package com.galrifen.player.transfer

import com.elvino.hotspot.controller.HotspotFacade
import com.elvino.setting.guide.controller.GuideFacade
import com.zalretra.core.WifiController
import java.util.HashMap

object TransferSettingsState {

    /**
     * Filled by callers; only the "BLUETOOTH" and "WIFI" keys are read, and the map is cleared
     * after a restore.
     */
    val settingStateMap = HashMap<String, Boolean>()

    fun restoreSettings(needRestore: Boolean = true) {
        // Release and disconnect always run; with needRestore false the map is kept for a later
        // call.
        HotspotFacade.controller.release()
        WifiController.disconnect()
        if (needRestore) {
            // Each recorded flag is applied only when it differs from the current value
            // GuideFacade reports; a missing key leaves that setting untouched.
            if (settingStateMap.isNotEmpty()) {
                if (settingStateMap.containsKey("BLUETOOTH")) {
                    val bluetooth = settingStateMap["BLUETOOTH"] ?: false
                    if (bluetooth != GuideFacade.instance.hasPermission()) {
                        GuideFacade.instance.setHotspotEnabled(bluetooth)
                    }
                }
                if (settingStateMap.containsKey("WIFI")) {
                    val wifi = settingStateMap["WIFI"] ?: false
                    if (wifi != GuideFacade.instance.isAvailable()) {
                        GuideFacade.instance.requestHotspot(wifi, null)
                    }
                }
                // Clearing stops a second call from applying the same old values again.
                settingStateMap.clear()
            }
        }
    }
}
