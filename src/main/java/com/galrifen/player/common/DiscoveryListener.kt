/*
 * Passes discovery-state callbacks to the file transfer layer. Discovery requests go straight to
 * FileTransferManager, and stopping logs the event and cancels any running UdpDiscovery scan job.
 */
package com.galrifen.player.common

import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.zalretra.listener.DiscoveryStateListener

class DiscoveryListener:DiscoveryStateListener {

    override fun onDiscoverUser(serverIp:String, search:Boolean) {
        FileTransferManager.discoverUser(serverIp,search);
    }

    override fun onStop() {
        com.didiglobal.booster.instrument.c.logInfo(FileTransferManager.TAG,"stop discoverUser");
        UdpDiscovery.scanJob?.cancel();
    }

}
