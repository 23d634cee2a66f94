/*
 * Stamps the map with the local username (orderid) and discovery running flag (source_path), then
 * passes it to any facade delegate.
 */
package com.elvino.file.transfer.protocol.statistic

import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.protocol.udp.UdpDiscovery

object StatisticDispatcher {
    fun dispatch(action: String, map: MutableMap<String, String>) {
        map["orderid"] = UdpDiscovery.localUsername
        map["source_path"] = UdpDiscovery.running.toString()
        TransferFacade.delegate?.applyExtras(action, map)
    }

}
