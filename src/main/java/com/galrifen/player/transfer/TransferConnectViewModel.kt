/*
 * Turns the scanned wifi_info text into a Wi-Fi connection request: ProtocolParser reads the
 * network fields on the calling thread, then WifiController.connect runs on the IO dispatcher in
 * viewModelScope, which cancels pending work when the view model is cleared.
 */
package com.galrifen.player.transfer

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.didiglobal.booster.instrument.logInfo
import com.lib.mvvm.vm.AndroidViewModel
import com.elvino.common.protocol.ProtocolParser
import com.zalretra.core.WifiController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TransferConnectViewModel(context: Context) : AndroidViewModel(context) {

    fun handleScanResult(result: String) {
        logInfo("TransferConnectViewModel", "handleScanResult $result")
        // Parsing happens before the coroutine, so a parse exception reaches the caller.
        val parseResult = ProtocolParser.parse(result)
        viewModelScope.launch(Dispatchers.IO) {
            val ssid = parseResult.ssid
            val password = parseResult.password
            val auth = parseResult.ssid
            WifiController.connect(ssid, password, "", auth)
        }
    }
}
