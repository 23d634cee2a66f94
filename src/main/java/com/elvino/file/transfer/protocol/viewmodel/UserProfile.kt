/*
 * Holds one peer's identity, address and live connection state, plus its task lists and timing
 * stamps. close() tears down the socket listener and writer and empties taskItems, leaving
 * transferTaskItemQueue as it is. clearConnection drops a listener only if it is still the current
 * one.
 */
package com.elvino.file.transfer.protocol.viewmodel

import android.os.SystemClock
import com.elvino.file.transfer.protocol.TransferTaskItem
import com.elvino.file.transfer.protocol.tcp.TcpConnectionManager
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.utils.TransferUtils
import java.util.ArrayList
import java.util.Collections

data class UserProfile(
    val sid: String,
    val did: String,
    val username: String,
    val avatarType: Int,
    val tranId: String,
    var address: ByteArray,
    var isWifiConnect: Boolean
) {

    var unreadCount = 0
    /**
     * Synchronized wrapper: single calls are locked, but iterating it needs the list's own lock.
     */
    val taskItems: MutableList<TransferTaskItem> = Collections.synchronizedList(ArrayList<TransferTaskItem>())

    var connection: TcpConnectionManager.TaskListener? = null

    var pending: Boolean = false

    var writer: TcpTransferManager.SocketConnection? = null

    var online = true
    var sendCount = 0
    var lastSendTime = 0L
    val transferTaskItemQueue: MutableList<TransferTaskItem> = java.util.concurrent.CopyOnWriteArrayList()
    var connectTime = SystemClock.elapsedRealtime()
    var offlineTime = SystemClock.elapsedRealtime()
    var activeTime = SystemClock.elapsedRealtime()

    var notHotspot = true

    init {
        // Computed once from the constructor address; assigning address later does not update it.
        notHotspot = !TransferUtils.toIpString(address).startsWith("192.168.43")
    }

    fun close() {
        taskItems.clear()
        connection?.socket?.close()
        connection?.interrupt()
        connection = null
        writer?.close()
        writer = null
    }

    fun clearConnection(connection: TcpConnectionManager.TaskListener) {
        // The identity check keeps an older listener that is finishing from clearing a newer one.
        if (this.connection === connection) this.connection = null
    }

    override fun hashCode(): Int {
        return sid.hashCode() + did.hashCode()
    }
}
