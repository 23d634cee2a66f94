/*
 * Tries to reach the device's own LAN addresses through each network the system reports, before
 * the UDP protocol starts. On API 23 and up it walks ConnectivityManager.allNetworks. For each
 * network it runs a PingClient bound to that network against CommonUtils' local IP and, when
 * present, TransferUtils' local IP address. The result of those attempts is not used: probe
 * returns true unless something throws. If something throws, the failure is reported through
 * TransferFacade's delegate and false is returned.
 */
package com.elvino.file.transfer.protocol.udp

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.system.Os
import android.system.OsConstants
import com.didiglobal.booster.instrument.c
import com.elvino.common.CommonUtils
import com.elvino.file.transfer.protocol.udp.UdpDiscovery as UdpManager
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.ping.PingClient
import com.elvino.file.transfer.protocol.utils.TransferUtils
import java.net.InetAddress

class NetworkProbe(val broadcast: Boolean) {
    fun probe(): Boolean {
        try {
            // Below API 23, or with no local IP, nothing is probed and the method returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (CommonUtils.getLocalIp().isNotEmpty()) {
                    CommonUtils.getApplication().applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
                        .let { it as ConnectivityManager }.run {
                            c.logInfo(UdpManager.tag, "connectivityManager.allNetworks = ${allNetworks.size} ${CommonUtils.getLocalIp()}")
                            for (its in allNetworks) {
                                // A fresh PingClient is made for every network, and its network is
                                // set before asFlow_ is iterated.
                                PingClient(CommonUtils.getLocalIp().fromString()).run {
                                    network = its

                                    // Iteration stops at the first result whose second is not an
                                    // Exception; a run of only exceptions is read to its end.
                                    for (its in asFlow_()) {
                                        if (its.second !is Exception) {
                                            //可以连上自己的局域网Ip
                                            break
                                        }
                                    }
                                }

                                // A second address source is tried the same way; a null or empty
                                // value skips it for this network.
                                if(TransferUtils.getLocalIpAddress()?.isNotEmpty() == true) {
                                    PingClient((TransferUtils.getLocalIpAddress() ?: "").fromString()).run {
                                        network = its

                                        for (its in asFlow_()) {
                                            if (its.second !is Exception) {
                                                //可以连上自己的局域网Ip
                                                break
                                            }
                                        }
                                    }
                                }
                            }
                        }
                }
            }
            return true
        } catch (t: Throwable) {
            t.printStackTrace()
            // c2 carries the exception message, or its simple class name when the message is null,
            // next to the broadcast flag.
            TransferFacade.delegate?.applyExtras("action_start_protocol_exception", mutableMapOf(
                "c1" to broadcast.toString(),
                "c2" to (t.message ?: t.javaClass.simpleName),
                "orderid" to UdpManager.localUsername,
                "source_path" to UdpManager.running.toString()
            ))
        }

        // Reached only through the catch block.
        return false
    }

    // Parses an IPv4 address literal
    private fun String.fromString(): InetAddress {
        // Same parsing as in ClientHelloSender: inet_pton on API 21 and up, getByName below.
        val address: InetAddress = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Os.inet_pton(OsConstants.AF_INET, this)
        } else {
            InetAddress.getByName(this)
        }
        return address
    }
}
