package com.elvino.file.transfer.protocol.tcp

import com.elvino.file.transfer.protocol.viewmodel.UserProfile

/**
 * Receive-side callbacks of TcpConnectionManager: progress goes to the listener set for sending, and a failed
 * connect closes the peer's command writer.
 */
object TcpTransferCallbacks {
    val progressListener get() = FileSocketManager.transferCallback

    fun onConnectFailed(userProfile: UserProfile) {
        userProfile.writer?.closeSafely()
    }
}
