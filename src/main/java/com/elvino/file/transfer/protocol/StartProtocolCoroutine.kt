/*
 * Starts a transfer session: finds the peer address (the DHCP server when isWifi) and runs UDP
 * preparation on the IO dispatcher, calling onRetry and stopping if that fails. Otherwise it
 * resets the shared FileTransferManager, view model and ProfileManager state, routes socket
 * callbacks into sendProfileViewModel and builds the UDP profile payload. It then starts the UDP
 * receiver and the file and command server threads, begins discovery and calls onStop.
 */
package com.elvino.file.transfer.protocol

import android.content.Context
import android.net.wifi.WifiManager
import com.elvino.common.CommonUtils
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.listener.TransferActionListener
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.tcp.FileSocketManager
import com.elvino.file.transfer.protocol.tcp.TcpConnectionManager
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.elvino.file.transfer.protocol.udp.UdpReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.UUID

internal suspend fun startProtocolCoroutine(
    isWifi: Boolean,
    transferActionListener: TransferActionListener?,
    isSender: Boolean,
    targetAddress: String?
) {
    com.didiglobal.booster.instrument.c.logInfo(FileTransferManager.TAG, "startProtocol isProtocolStart = ${FileTransferManager.isSendingFile}")
    val localhost = if (isWifi) {
        val wm = CommonUtils.getApplication().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val hostIPStr = wm.dhcpInfo.serverAddress
        val ipList = arrayOfNulls<String>(4)
        // Take the i-th byte of the little-endian DHCP server address
        for (i in 0..3) {
            // ushr keeps the top byte non-negative; for example, serverAddress 0x0101A8C0 yields
            // 192, 168, 1, 1 in that order.
            ipList[i] = (((0xFF shl 8 * i) and hostIPStr) ushr 8 * i).toString()
        }
        ipList[0] + "." + ipList[1] + "." + ipList[2] + "." + ipList[3]
    } else {
        ""
    }

    val interrupast = withContext(Dispatchers.IO) {
        UdpDiscovery.startProtocolPrepare(isWifi)
    }

    // A failed preparation returns before any shared state is reset or any thread is started.
    if (!interrupast) {
        transferActionListener?.onRetry()
        return
    }

    // Only a sender starts in discovering mode; receiving is cleared for both roles.
    FileTransferManager.isDiscovering = isSender
    FileTransferManager.isReceiving = false
    // 重置 ViewModel 相关状态
    val profileViewModel = FileTransferManager.sendProfileViewModel
    profileViewModel.reset()

    // 重置 ProfileManager
    ProfileManager.releaseAll()

    FileTransferManager.isSendingFile = true
    /**
     * 进度回调
     */
    FileSocketManager.transferCallback = { transferObject, progress, total, fileId ->
        FileTransferManager.sendProfileViewModel.updateTransferObjectProgress(transferObject, progress, total, fileId)
    }

    FileSocketManager.completionCallback = { transferObject ->
        FileTransferManager.sendProfileViewModel.transferFinish(transferObject)
    }

    TcpConnectionManager.transferListener = { transferObject ->
        FileTransferManager.sendProfileViewModel.transferFinish(transferObject)
    }

    // The identity and the serialized profile are written together under the UdpDiscovery monitor;
    // tranId is a new random UUID on each start.
    synchronized(UdpDiscovery) {
        UdpDiscovery.localUsername = UUID.randomUUID().toString()
        UdpDiscovery.profileViewModel = profileViewModel

        val data = FileTransferManager.defaultOptions
        // running follows defaultOptions.isSender, not the isSender argument.
        UdpDiscovery.running = data.isSender

        val jsonObject = JSONObject()
        jsonObject.put("sid", data.fromSid)
        jsonObject.put("did", data.fromDid)
        jsonObject.put("username", data.username)
        jsonObject.put("avatarType", data.avatarType)
        jsonObject.put("tranId", UdpDiscovery.localUsername)
        jsonObject.put("isWifiConnect", TransferFacade.delegate?.isEnabled() ?: false)
        UdpDiscovery.localProfileBytes = jsonObject.toString().toByteArray()
    }

    // Leftover pending requests are dropped before the server threads start.
    TcpTransferManager.pendingRequests.clear()

    // On Wi-Fi the DHCP server address is used; otherwise a non-blank targetAddress is used, else
    // localhost is passed unchanged.
    fun finishFun() {
        if (localhost.isEmpty()) {
            if (!targetAddress.isNullOrBlank()) {
                FileTransferManager.discoverUser(targetAddress, isWifi)
            } else {
                FileTransferManager.discoverUser(localhost, isWifi)
            }
        } else {
            FileTransferManager.discoverUser(localhost, isWifi)
        }
    }

    com.didiglobal.booster.instrument.c.logInfo("TTC", "NIOSeletorWapper.start")
    UdpDiscovery.listenThread =
        Thread(UdpReceiver.instance)
    UdpDiscovery.listenThread?.start()

    synchronized(FileSocketManager.activeThreads) {
        val fileServerSocketThread = FileSocketManager.FileServerSocketThread()
        // 启动CMD线程
        val cmdServerSocketThread = FileSocketManager.CommandServerSocketThread()
        // Each thread is added to activeThreads, under its lock, before it is submitted to
        // threadPool.
        FileSocketManager.activeThreads.add(fileServerSocketThread)
        FileSocketManager.activeThreads.add(cmdServerSocketThread)
        FileSocketManager.threadPool.execute(fileServerSocketThread)
        FileSocketManager.threadPool.execute(cmdServerSocketThread)
    }

    // Discovery starts only after the UDP receiver and both servers have been launched.
    finishFun()
    com.didiglobal.booster.instrument.c.logInfo("TTC", "nioEnd")

    transferActionListener?.onStop()
}
