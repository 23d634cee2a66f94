/*
 * Runs one outgoing TCP request, typically on a worker thread: it sends through
 * TcpTransferManager.sendRequestInner, pings the peer when the result code is 1, and then reports
 * a disconnect, re-sends, or queues the request. Result code 3 causes a disconnect. Any path that
 * does not return early passes the first send's code and data to the optional callback.
 */
package com.elvino.file.transfer.protocol.tcp

import com.didiglobal.booster.instrument.c
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.ping.PingClient
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import java.net.InetAddress

class TcpConnectTask(private val viewModel: UserProfile,
                     private val action: Int,
                     private val hostKey: String,
                     private val callback: TcpTransferManager.ResponseCallback?) : Runnable {
    override fun run() {
        // Code 1 leads to the ping check, code 3 to a disconnect, and any other code goes straight
        // to the callback at the end.
        val result = TcpTransferManager.sendRequestInner(viewModel, action, hostKey)
        if (result.first == 1) {
            val inetAddress: InetAddress
            try {
                // getByAddress throws when the byte length is not a valid IP length, and then run
                // returns without calling the callback.
                inetAddress = InetAddress.getByAddress(viewModel.address)
            } catch (e: Exception) {
                c.logInfo(UdpDiscovery.tag, "getByAddress Exception")
                return
            }
            try {
                val analysisList = PingClient(inetAddress).results()
                // first ping result that is not an exception, null when every attempt failed
                val tcpResult = analysisList.find { (_, result) -> result !is Exception }
                c.logError("TcpTransferManager", "ping test result = $tcpResult")
                // Actions 1001 and -2 never disconnect here. For any other action, an all-failed
                // ping sends ping-exception extras to the delegate and disconnects the peer.
                if (action != 1001 && action != -2 && null == tcpResult) {
                    val extrasMap = LinkedHashMap<String, String>()
                    extrasMap["orderid"] = UdpDiscovery.localUsername
                    extrasMap["source_path"] = "${UdpDiscovery.running}"
                    TransferFacade.delegate?.applyExtras("action_ping_exception", extrasMap)
                    FileTransferManager.disconnectByRemote("send_task", viewModel)
                    c.logInfo(UdpDiscovery.tag, "maybe disconnect1")
                } else {
                    // While discovering, a file send in progress hands the request and callback to
                    // sendRequest and returns. Otherwise control falls through to the final
                    // callback.
                    if (FileTransferManager.isDiscovering) {
                        if (FileTransferManager.isSendingFile) {
                            TcpTransferManager.sendRequest(viewModel, action, hostKey, callback)
                            return
                        }
                    } else {
                        // Outside discovery the request is sent a second time. If that send also
                        // returns code 1, it is queued in pendingRequests, and action 100002 also
                        // disconnects the peer.
                        val (resultCode, resultData) = TcpTransferManager.sendRequestInner(viewModel, action, hostKey)
                        if (resultCode == 1) {
                            TcpTransferManager.pendingRequests.add(TcpTransferManager.PendingRequest(viewModel, action, hostKey, callback))
                            if (action == 100002) {
                                FileTransferManager.disconnectByRemote("heartbeat", viewModel)
                            }
                        }
                        callback?.onResponse(resultCode, resultData)
                        return
                    }
                }
            } catch (e: Throwable) {
                c.logInfo("TcpTransferManager", "$e")
                return
            }
        } else if (result.first == 3) {
            FileTransferManager.disconnectByRemote("send_task", viewModel)
            c.logInfo(UdpDiscovery.tag, "maybe disconnect1")
        }
        // The retry branch returns early, so the callback runs once with the retry result.
        callback?.onResponse(result.first, result.second)
    }
}
