/*
 * Broadcasts this device's profile bytes over UDP, again and again, until the job is cancelled.
 * sendClientHello starts one coroutine on the IO dispatcher. It first refreshes the shared
 * broadcast and local addresses in UdpDiscovery and reports event extras through TransferFacade's
 * delegate. It then loops, sending the same packet to an optional server IP, the subnet broadcast
 * address and the limited broadcast address. Each pause, including the first, is 1 s when the
 * delegate reports enabled and 2 s otherwise.
 */
package com.elvino.file.transfer.protocol.udp

import android.os.Build
import android.system.Os
import android.system.OsConstants
import android.text.TextUtils
import com.didiglobal.booster.instrument.c
import com.elvino.common.CommonUtils
import com.elvino.file.transfer.protocol.udp.UdpDiscovery as UdpManager
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.manager.ProfileManager
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ClientHelloSender(var scope: CoroutineScope, val broadcast: Boolean, private val serverIp: String) {
    /**
     * The loop runs until the returned Job is cancelled or index reaches Int.MAX_VALUE, so callers
     * stop it by cancelling.
     */
    fun sendClientHello(): Job = scope.launch(Dispatchers.IO) {
        UdpManager.localSid = UdpManager.getBroadcastAddress()
        UdpManager.localDid = CommonUtils.getLocalIp()
        val controlExtras = mutableMapOf(
            "c1" to (ProfileManager.userProfileList.toList().size).toString(),
            "ext1" to (System.currentTimeMillis() - 0).toString())
        controlExtras["orderid"] = UdpManager.localUsername
        controlExtras["source_path"] = UdpManager.running.toString()
        TransferFacade.delegate?.applyExtras("action_user_num_befor_hello", controlExtras)
        var count = 0
        val maxIterator = Int.MAX_VALUE
        var index = 0
        var shouldSendToServer = true

        if(TransferFacade.delegate?.isEnabled() == true) {
            delay(1000)
        } else {
            delay(2000)
        }


        while (true) {
            // Addresses are read again every round, so a network change between rounds reaches the
            // next send.
            UdpManager.localSid = UdpManager.getBroadcastAddress()
            UdpManager.localDid = CommonUtils.getLocalIp()
            c.logInfo(UdpManager.tag, "myIp = ${UdpManager.localDid}")
            // count grows only on rounds that sent, so this fires when a round starts after the
            // tenth send. It fires again on each following round that finds no local IP, since
            // count stays at 10.
            if(count == 10) {
                TransferFacade.delegate?.applyExtras(
                    "action_send_hello_mutli_times", mutableMapOf(
                    "c1" to broadcast.toString(),
                    "c2" to UdpManager.localSid,
                    "c3" to UdpManager.localDid,
                    "ext1" to (System.currentTimeMillis() - 0).toString(),
                    "orderid" to UdpManager.localUsername,
                    "source_path" to UdpManager.running.toString()))
            }

            // With no local IP nothing is sent and count does not advance, but index still grows
            // and the round still waits.
            if (TextUtils.isEmpty(UdpManager.localDid)) {

            } else {
                count++

                val serverIp = serverIp
                // shouldSendToServer is true only until the first round that sends, so only those
                // packets carry fromSid = true.
                val benord = shouldSendToServer
                val carrierip = broadcast
                // localProfileBytes must be non-null here, or the !! throws and ends the
                // coroutine.
                synchronized(UdpManager) {
                    // An empty serverIp skips only the direct send; both broadcast targets are
                    // used every round.
                    if(serverIp.isNotEmpty()) {
                        UdpManager.sendPacket(InetSocketAddress(serverIp.fromString(), UdpManager.port), -1, UdpManager.localProfileBytes!!, -1,
                            fromSid = benord, debug = carrierip
                        )
                    }

                    UdpManager.sendPacket(InetSocketAddress(UdpManager.localSid.fromString(), UdpManager.port), -1, UdpManager.localProfileBytes!!, -1,
                        fromSid = benord, debug = carrierip
                    )
                    "255.255.255.255".fromString().run {
                        UdpManager.sendPacket(InetSocketAddress(this, UdpManager.port), -1, UdpManager.localProfileBytes!!, -1,
                            fromSid = benord, debug = carrierip
                        )
                    }
                }

                shouldSendToServer = false
            }
            index++
            if (index < maxIterator) {
                if(TransferFacade.delegate?.isEnabled() == true) {
                    delay(1000)
                } else {
                    delay(2000)
                }

                continue
            } else {
                break
            }
        }
    }

    // Parses an IPv4 address literal
    private fun String.fromString(): InetAddress {
        // From API 21 the literal is parsed with inet_pton for AF_INET; older versions fall back
        // to InetAddress.getByName.
        val address: InetAddress = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Os.inet_pton(OsConstants.AF_INET, this)
        } else {
            InetAddress.getByName(this)
        }
        return address
    }


}
