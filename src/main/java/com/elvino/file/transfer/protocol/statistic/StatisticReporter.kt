/*
 * Turns transfer-protocol events into named analytics actions, each carried by a map of strings,
 * and hands them to the facade's delegate. Each report method builds a fresh mutable map with the
 * positional keys c1–c4, ext0, ext1 and extra_ext0. Most of them put the value of currentTimestamp
 * under ext1. dispatchEvent then adds the local username and the discovery running flag before
 * forwarding, so nothing is sent when TransferFacade.delegate is null. No state changes between
 * calls.
 */
package com.elvino.file.transfer.protocol.statistic

import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.elvino.file.transfer.protocol.utils.TransferUtils
import com.elvino.file.transfer.protocol.viewmodel.UserProfile

object StatisticReporter {

    /**
     * Reads the profile's ids, name, address and transfer id. The address goes through
     * TransferUtils.toIpString, so ext0 holds its text form, while ext1 holds the transfer id
     * instead of a timestamp.
     */
    fun reportAddUserProfile(userProfile: UserProfile) {
        val sid = userProfile.sid
        val did = userProfile.did
        val username = userProfile.username
        val dip = userProfile.address
        val transId = userProfile.tranId

        dispatchEvent(
            "action_add_user_profile",
            mutableMapOf(
                "c1" to sid,
                "c2" to did,
                "c3" to username,
                "c4" to (!UdpDiscovery.running).toString(),
                "ext0" to TransferUtils.toIpString(dip),
                "ext1" to transId
            )
        )
    }

    /**
     * Fixed at zero, so currentTimestamp yields plain epoch milliseconds; a clock reading of 1234
     * ms gives "1234".
     */
    private val startTime = 0L

    fun currentTimestamp(): String {
        return (System.currentTimeMillis() - startTime).toString()
    }

    /**
     * The free-text message goes under extra_ext0, and the server flag goes under c2, ahead of the
     * two addresses.
     */
    fun reportFirstHello(
        hasWifi: Boolean,
        broadcastIp: String,
        myIp: String,
        isServer: Boolean,
        serverIp: String,
        message: String
    ) {
        dispatchEvent(
            action = "action_first_hello_package",
            mutableMapOf(
                "c1" to hasWifi.toString(),
                "c2" to isServer.toString(),
                "c3" to broadcastIp,
                "c4" to myIp,
                "ext0" to serverIp,
                "ext1" to currentTimestamp(),
                "extra_ext0" to message
            )
        )
    }

    /**
     * The receive id is turned into a string in extra_ext0, the same key the state and TCP-connect
     * receive reports use, so their events can be matched by that value.
     */
    fun reportReceiveException(exception: String, reportReceiveID: Long) {
        dispatchEvent(
            action = "action_file_receive_exception",
            mutableMapOf(
                "c1" to exception,
                "ext1" to currentTimestamp(),
                "extra_ext0" to reportReceiveID.toString()
            )
        )

    }

    fun reportReceiveState(received: Int, reportReceiveID: Long) {
        dispatchEvent(
            action = "action_file_receive_state",
            mutableMapOf(
                "c1" to received.toString(),
                "ext1" to currentTimestamp(),
                "extra_ext0" to reportReceiveID.toString()
            )
        )
    }

    fun reportReceiveTcpConnect(receivedSize: Int, reportReceiveID: Long) {
        dispatchEvent(
            action = "action_file_receive_tcp_connect",
            mutableMapOf(
                "c1" to receivedSize.toString(),
                "ext1" to currentTimestamp(),
                "extra_ext0" to reportReceiveID.toString()
            )
        )
    }


    /**
     * flag is stored as "true" or "false" in ext0; the ip string is passed through unchanged,
     * unlike in reportAddUserProfile, which formats it.
     */
    fun reportReceiveHello(
        sid: String,
        did: String,
        username: String,
        ip: String,
        flag: Boolean
    ) {
        dispatchEvent(
            action = "action_receive_hello_package",
            mutableMapOf(
                "c1" to sid,
                "c2" to did,
                "c3" to username,
                "c4" to ip,
                "ext0" to flag.toString(),
                "ext1" to currentTimestamp()
            )
        )
    }

    /**
     * Same layout as reportReceiveHello, except that ext0 holds the caller's where text instead of
     * a Boolean.
     */
    fun reportReceiveServerHello(
        sid: String,
        did: String,
        username: String,
        ip: String,
        where: String
    ) {
        dispatchEvent(
            action = "action_receive_server_hello",
            mutableMapOf(
                "c1" to sid,
                "c2" to did,
                "c3" to username,
                "c4" to ip,
                "ext0" to where,
                "ext1" to currentTimestamp()
            ),
        )
    }

    fun reportStartTcpConnection(flag: Boolean, taskId: String) {
        dispatchEvent(
            action = "action_start_tcp_connection",
            mutableMapOf(
                "c1" to flag.toString(),
                "c2" to taskId,
                "ext1" to currentTimestamp()
            )
        )
    }

    /**
     * Extends the reportStartTcpConnection layout with the offset in extra_ext0; an offset of 4096
     * becomes "4096".
     */
    fun reportStartTcpConnectionSuccess(flag: Boolean, taskId: String, offset: Long) {
        dispatchEvent(
            action = "action_start_tcp_connection_success",
            mutableMapOf(
                "c1" to flag.toString(),
                "c2" to taskId,
                "ext1" to currentTimestamp(),
                "extra_ext0" to offset.toString()
            )
        )
    }

    fun reportTaskReceive(taskId: String) {
        dispatchEvent(
            action = "action_task_receive",
            mutableMapOf(
                "c1" to taskId,
                "ext1" to currentTimestamp()
            )
        )
    }

    fun reportTaskReceiveException(taskId: String, exception: String) {
        dispatchEvent(
            action = "action_task_receive_exception",
            mutableMapOf(
                "c1" to taskId,
                "c2" to exception,
                "ext1" to currentTimestamp()
            )
        )
    }

    fun reportTaskReply(taskId: String) {
        dispatchEvent(
            action = "action_task_reply",
            mutableMapOf(
                "c1" to taskId,
                "ext1" to currentTimestamp()
            )

        )
    }

    fun reportTaskSendEnd(success: Boolean, taskId: String) {
        dispatchEvent(
            action = "action_task_send_end",
            mutableMapOf(
                "c1" to success.toString(),
                "c2" to taskId,
                "ext1" to currentTimestamp()
            )
        )
    }

    /**
     * Adds the exception text as c3 and the offset as extra_ext0 to the reportTaskSendEnd layout.
     */
    fun reportTaskSendException(success: Boolean, taskId: String, exception: String, offset: Long) {
        dispatchEvent(
            action = "action_task_send_exception",
            mutableMapOf(
                "c1" to success.toString(),
                "c2" to taskId,
                "c3" to exception,
                "ext1" to currentTimestamp(),
                "extra_ext0" to offset.toString()
            )
        )
    }

    fun reportTaskSendStart(success: Boolean, taskId: String) {
        dispatchEvent(
            action = "action_task_send_start",
            mutableMapOf(
                "c1" to success.toString(),
                "c2" to taskId,
                "ext1" to currentTimestamp()
            )
        )
    }

    /**
     * Carries only the timestamp; dispatchEvent still appends orderid and source_path.
     */
    fun reportTcpConnectionReceive() {
        dispatchEvent(
            action = "action_tcp_connection_receive",
            mutableMapOf(
                "ext1" to currentTimestamp()
            )
        )
    }


    /**
     * Changes the caller's map in place: orderid receives UdpDiscovery.localUsername and
     * source_path receives the running flag as text, overwriting any keys of the same name that a
     * report set. The safe call drops the event silently when no delegate is registered.
     */
    fun dispatchEvent(action: String, map: MutableMap<String, String>) {
        map["orderid"] = UdpDiscovery.localUsername
        map["source_path"] = UdpDiscovery.running.toString()
        TransferFacade.delegate?.applyExtras(action, map)
    }

}
