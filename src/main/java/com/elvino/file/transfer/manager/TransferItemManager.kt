/*
 * Holds the shared transfer item list and its listeners. Notifying always posts to the main
 * Handler, even from the main thread, so listeners run on a later pass of the main loop and
 * receive the live list.
 */
package com.elvino.file.transfer.manager

import android.os.Handler
import android.os.Looper
import com.elvino.file.transfer.listener.ProtocolListListener
import com.elvino.file.transfer.protocol.TransferItem
import java.util.concurrent.CopyOnWriteArrayList

object TransferItemManager {

    private object NotifyTransferItemTask : Runnable {
        override fun run() {
            transferItemListeners.forEach {
                it.onProtocolsChanged(transferItems)
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    val transferItems = CopyOnWriteArrayList<TransferItem>()
    val transferItemListeners = CopyOnWriteArrayList<ProtocolListListener>()

    fun notifyTransferItemListeners() {
        mainHandler.post(NotifyTransferItemTask)
    }
}
