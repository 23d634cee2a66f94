/*
 * Tears down a transfer session. It cancels UDP scanning, reports exit and stop events through
 * TransferFacade's delegate, and sends a disconnect request to each known profile on its own
 * thread. It then switches to the Main dispatcher to interrupt and clear TCP and file-socket
 * threads, close the UDP socket, reset UdpDiscovery's local identity and drop the
 * FileSocketManager callbacks. Only when fromUser is false does it also release all profiles and
 * cancel the view model's timers.
 */
package com.elvino.file.transfer.protocol

import com.didiglobal.booster.instrument.c
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.tcp.FileSocketManager
import com.elvino.file.transfer.protocol.tcp.TcpConnectTask
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StopProtocolTask(
    private val callback: () -> Unit,
    private val where: String,
    private val fromUser: Boolean
) {
    suspend fun run(){
        UdpDiscovery.scanJob?.cancel()
        // isReceiving is set true just below, so a repeated run skips this exit event unless
        // something resets the flag.
        if (!FileTransferManager.isReceiving) {
            val exitMap = mutableMapOf("c1" to "1").apply {
                this["orderid"] = UdpDiscovery.localUsername
                this["source_path"] = UdpDiscovery.running.toString()
            }
            TransferFacade.delegate?.applyExtras("transfer_user_exit", exitMap)
        }
        FileTransferManager.isReceiving = true
        // 通知每个已连接的用户断开连接
        ProfileManager.userProfileList.toList().forEach {
            val callback = CancelTaskCallback(it, callback)
            // Each disconnect request uses code 1005 and runs on a new thread with a
            // CancelTaskCallback built for that profile.
            Thread(TcpConnectTask(it, 1005, "disconnect", callback)).start()
        }
        // run suspends until this Main-dispatcher block finishes, so callers see the whole
        // teardown done on return.
        withContext(Dispatchers.Main) {
            FileTransferManager.discoverJob?.cancel()
            val useTime = System.currentTimeMillis() - 0L
            //用户释放协议
            val stopMap = mutableMapOf("c1" to where,
                    "c2" to UdpDiscovery.localDid, "ext1" to useTime.toString()).apply {
                this["orderid"] = UdpDiscovery.localUsername
                this["source_path"] = UdpDiscovery.running.toString()
            }
            // This event is sent before UdpDiscovery's identity fields are cleared further down;
            // reordering would report empty ids.
            TransferFacade.delegate?.applyExtras("action_stop_protocol", stopMap)
            FileTransferManager.isSendingFile = false
            // Interrupting and clearing under the list's lock makes them one step for any other
            // code locking the same list.
            synchronized(TcpTransferManager.threads) {
                TcpTransferManager.threads.forEach {
                    it.interrupt()
                }
                TcpTransferManager.threads.clear()
            }
            TcpTransferManager.pendingRequests.clear()
            // Profiles and timers survive a user-initiated stop and are released only otherwise.
            if (!fromUser) {
                ProfileManager.releaseAll()
                //取消所有定时器
                FileTransferManager.sendProfileViewModel.cancelTimer()
            }
            c.logInfo(
                FileTransferManager.TAG,
                "NIOSeletorWapper stop in stop protocal"
            )
            // The socket is closed and the local name, device and session ids are reset while
            // holding the UdpDiscovery lock.
            synchronized(UdpDiscovery) {
                UdpDiscovery.listenThread?.interrupt()
                UdpDiscovery.scanJob?.cancel()
                UdpDiscovery.scanJob = null
                UdpDiscovery.socket?.close()
                UdpDiscovery.localUsername = ""
                UdpDiscovery.handlingSid = null
                UdpDiscovery.localDid = ""
                UdpDiscovery.localSid = ""
            }
            synchronized(FileSocketManager.activeThreads) {
                FileSocketManager.activeThreads.forEach {
                    // Each active socket thread is closed before being interrupted, then the set
                    // is emptied.
                    it.close()
                    it.interrupt()
                }
                FileSocketManager.activeThreads.clear()
            }
            FileSocketManager.transferCallback = null
            FileSocketManager.completionCallback = null
        }
    }
}
