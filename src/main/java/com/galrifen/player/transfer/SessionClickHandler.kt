/*
 * Handles a click on the session screen. When files are still being sent and at least one profile
 * is online, it opens the pick screen to continue sending. Otherwise it tears the session down for
 * a rematch: it marks the fragment released, reports the role, clears the send view model and all
 * profiles, then navigates to pick as sender or to receive as receiver. In both rematch cases it
 * clears the running flag.
 */
package com.galrifen.player.transfer

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.navigation.fragment.findNavController
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.ToastUtils
import com.galrifen.player.common.init.transferFile
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.FileTransferManager
import com.zalretra.core.WifiController

class SessionClickHandler(private val fragment: TransferSessionFragment) : (View) -> Unit {
    override fun invoke(it: View) {

        // ignore clicks while not resumed or within 1s after the view was created
        if (fragment.viewLifecycleOwner.lifecycle.currentState != Lifecycle.State.RESUMED) {
            return
        }
        // The gap is in milliseconds: a click 999 ms after view creation is dropped, and one at
        // 1000 ms goes through.
        if (System.currentTimeMillis() - fragment.onViewCreatedTime < 1000) return
        val online = fragment.userProfileList.filter { it.online }
        // Both conditions are needed; a send in progress with every profile offline falls through
        // to the rematch path.
        if (FileTransferManager.isSendingFile && online.isNotEmpty()) {
            EventTracker.getInstance().logEvent(fragment.mAnaActionCode, "act", "continue_send")
            fragment.findNavController().navigateSafe(
                R.id.action_transfer_session_to_pick1,
                Bundle().apply {
                    this.putString("from", "session")
                }
            )
        } else {
            EventTracker.getInstance().logEvent(fragment.mAnaActionCode, "act", "rematch")
            fragment.mIsRelease = true
            if (fragment.userProfileViewModel.isSender) {
                ToastUtils.showResToast(R.string.aea)
                TransferFacade.transferFile("rematch_sender")
                // Only the sender path shows the toast and releases the Wi-Fi controller; the
                // receiver path skips both.
                WifiController.release()
                FileTransferManager.sendProfileViewModel.clearData()
                ProfileManager.releaseAll()
                fragment.findNavController().navigateSafe(
                    R.id.action_transfer_session_to_pick2,
                    Bundle().apply {
                        this.putString("from", "home")
                    }
                )
            } else {
                TransferFacade.transferFile("rematch_receiver")
                FileTransferManager.sendProfileViewModel.clearData()
                ProfileManager.releaseAll()
                fragment.findNavController().navigateSafe(
                    R.id.action_transfer_session_to_receive
                )
            }
            // Runs after navigation on both rematch paths and never on the continue-send path.
            FileTransferManager.isRunning = false
        }
    }
}
