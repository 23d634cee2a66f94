/*
 * Starts a discovery session unless a file send is already running. Before launching, it copies
 * the facade's display values into FileTransferManager.defaultOptions so later sends carry the
 * sender identity.
 */
package com.elvino.file.transfer.controller

import com.elvino.file.transfer.listener.TransferActionListener
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.startProtocolCoroutine
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TransferSessionStarter: TransferController {
    override fun startSession(
        hotspotStart: Boolean,
        ip: String?,
        show: Boolean,
        listener: TransferActionListener?
    ) {
        // A send in progress counts as already started, so the listener gets onStart and no new
        // discovery is launched.
        if (FileTransferManager.isSendingFile) {
            listener?.onStart()
            return
        }
        val optionParams = FileTransferManager.defaultOptions
        optionParams.fromSid = TransferFacade.getSubtitle()
        optionParams.fromDid = TransferFacade.getTitle()
        optionParams.username = TransferFacade.getPackageName()
        optionParams.avatarType = TransferFacade.getVersion()
        optionParams.isSender = hotspotStart
        // Cancels the previous discovery before launching another on the main thread, so only the
        // latest job is tracked.
        FileTransferManager.discoverJob?.cancel()
        FileTransferManager.discoverJob = GlobalScope.launch(
            context = Dispatchers.Main,
            block = { startProtocolCoroutine(hotspotStart, listener, show, ip) }
        )
    }
}
