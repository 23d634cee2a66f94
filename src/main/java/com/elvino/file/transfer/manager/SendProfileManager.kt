/*
 * Holds transfer stats keyed by string, plus the listeners for them. Changing the map sends no
 * notification by itself, so callers must call dispatchSendProfiles. That call hands the whole
 * live map to every listener on the main thread, either directly or through a posted singleton
 * task.
 */
package com.elvino.file.transfer.manager

import android.os.Handler
import android.os.Looper
import com.elvino.file.transfer.listener.ViewModelMapListener
import com.elvino.file.transfer.protocol.viewmodel.TransferStats
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

object SendProfileManager {

    private object NotifySendProfileTask : Runnable {
        override fun run() {
            notifySendProfileListeners()
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    val sendProfileMap = ConcurrentHashMap<String, TransferStats>()
    val sendProfileListeners = CopyOnWriteArrayList<ViewModelMapListener>()

    private fun notifySendProfileListeners() {
        sendProfileListeners.forEach {
            it.onViewModelsChanged(sendProfileMap)
        }
    }

    fun dispatchSendProfiles() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifySendProfileListeners()
        } else {
            mainHandler.post(NotifySendProfileTask)
        }
    }
}
