/*
 * Holds one mutable HotspotModel and publishes it through a SafeMutableLiveData. onError and
 * setEnabled(true) push that same instance to observers, while stopHotspot and applyConfig only
 * change fields that observers see at the next publish.
 */
package com.elvino.hotspot.callback

import android.net.wifi.WifiConfiguration
import com.elvino.common.SafeMutableLiveData
import com.elvino.hotspot.model.HotspotModel

class StateStore : HotspotCallback {
    private val state = HotspotModel()
    private val stateLiveData = SafeMutableLiveData<HotspotModel>()
    override fun setEnabled(enable: Boolean): Boolean {
        if (enable) {
            stateLiveData.value = state
        }
        // Returns true for either argument; false only skips publishing.
        return true
    }

    override fun stopHotspot() {
        state.run {
            statusCode = -1
            wifiConfiguration = null
            errorMessage = ""
        }
    }


    override fun onError(statusCode: Int, errorMessage: String) {
        state.run {
            this.statusCode = statusCode
            this.errorMessage = errorMessage
        }
        stateLiveData.value = state
    }

    override fun getState(): SafeMutableLiveData<HotspotModel> {
        return stateLiveData
    }

    override fun applyConfig(wifiConfiguration: WifiConfiguration?) {
        with(state) {
            with(wifiConfiguration) {
                state.wifiConfiguration = this
            }

        }
    }

}
