/*
 * Tracks the transfer session as one integer state, mirrored into LiveData, and routes the user
 * into the transfer screens. Two listeners drive the state. The profile listener sets 0 when the
 * current device is no longer among the online profiles, first releasing a running send in the
 * background. The transfer listener sets 1 or 2 depending on whether any task item is in state 1.
 * unregisterListeners removes both from the managers' lists, and the size formatter is a
 * standalone helper.
 */
package com.galrifen.player.transfer

import android.app.Activity
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import com.veltetor.videoplaymd.R
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.common.init.transferFile
import com.galrifen.player.transfer.entity.toTransferFile
import com.galrifen.player.transfer.viewmodel.FilePickViewModel
import com.galrifen.player.utils.ext.getShareVm
import com.galrifen.player.utils.ext.navigateSafe
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.listener.ProtocolListListener
import com.elvino.file.transfer.listener.ViewModelListListener
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.manager.TransferItemManager
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.TransferItem
import com.elvino.file.transfer.protocol.TransferTaskItem
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import com.elvino.setting.guide.manager.PermissionManager
import java.text.DecimalFormat

object TransferHelper {

    private const val TAG = "TransferHelper"

    /**
     * -1: initial
     * 0: not connected
     * 1: connected, nothing transferring
     * 2: transferring
     */
    var state = -1
        private set

    /**
     * Starts at -1. Later changes arrive through postValue, so observers may see only the last of
     * several quick updates.
     */
    val stateLiveData = MutableLiveData(state)

    var backgroundReleased = false

    /**
     * Posts only real changes: calling updateState(1) twice in a row posts once.
     */
    fun updateState(value: Int) {
        if (state != value) {
            state = value
            stateLiveData.postValue(value)
        }
    }

    val profileListener: ViewModelListListener = ProfileUpdateListener()

    private class ProfileUpdateListener : ViewModelListListener {

        // Set by releaseInBackground so that the next removal callback is ignored once, after
        // which the flag is cleared.
        private var skipNextUpdate = false

        // Except for that one skipped call, any removal that leaves the current device offline
        // resets the state to 0.
        override fun onItemsRemoved(userProfileList: List<UserProfile>) {
            if (skipNextUpdate) {
                skipNextUpdate = false
                return
            }
            val onlineList = userProfileList.filter { it.online }
            if (onlineList.isNotEmpty()) {
                val selfSid = ProfileManager.currentProfile?.sid ?: ""
                // the current device is still connected
                if (onlineList.any { it.sid == selfSid }) return
            }
            // The background release is skipped when backgroundReleased is already true, or while
            // no protocol runs (a session start's own releaseAll comes before it counts as started),
            // but the state still becomes 0.
            if (!backgroundReleased && FileTransferManager.isSendingFile) {
                releaseInBackground()
            }
            updateState(0)
        }

        override fun onItemsAdded(userProfileList: List<UserProfile>) {
        }

        // Reports a background release, restores the settings and clears the transfer flag, but
        // leaves backgroundReleased unchanged.
        fun releaseInBackground() {
            skipNextUpdate = true
            com.didiglobal.booster.instrument.c.logInfo(TAG, "background release")
            TransferFacade.transferFile("background")
            TransferSettingsState.restoreSettings()


            TransferFacade.clearFlag()
        }
    }

    val transferListener: ProtocolListListener = TransferItemListener()

    private class TransferItemListener : ProtocolListListener {
        override fun onProtocolsChanged(transferItemList: List<TransferItem>) {
            val selfSid = ProfileManager.currentProfile?.sid ?: ""
            // toList copies the profile list, so the filter runs over a snapshot rather than the
            // manager's live list.
            val selfOnline =
                ProfileManager.userProfileList.toList().filter { it.online }.any { it.sid == selfSid }
            if (!selfOnline) {
                updateState(0)
            } else {
                var transferring = false
                // The labeled break leaves both loops at the first item in state 1. For example,
                // one task whose flattened items have states 0 and 1 gives state 2, while items
                // only in state 0 give state 1.
                loop@for (item in transferItemList) {
                    if (item is TransferTaskItem) {
                        for (transferItem in item.itemList.flatten()) {
                            if (transferItem.state == 1) {
                                transferring = true
                                break@loop
                            }
                        }
                    }
                }
                if (transferring) {
                    updateState(2)
                } else {
                    updateState(1)
                }
            }
        }

    }


    /**
     * True for states 1 and 2; both -1 and 0 count as inactive.
     */
    fun isActive() = (state != 0 && state != -1)


    /**
     * An active session reopens the session page. Otherwise the R.id.arb page opens if the sender
     * guide is still needed, and the permission page opens if not. Nothing happens when the nav
     * controller lookup returns null.
     */
    fun navigateToTransfer(activity: Activity, page: String) {
        if (isActive()) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity)?.navigateSafe(
                R.id.action_transfer_container,
                TransferContainerFragment.createArgs(
                    R.id.arc,
                    TransferSessionFragment.createArgs(page)
                )
            )
        } else if (PermissionManager.needsGuide("TYPE_MEDIA_DETAIL_SENDER")) {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity)?.navigateSafe(
                R.id.action_transfer_container,
                TransferContainerFragment.createArgs(R.id.arb,
                    Bundle().apply {
                        this.putString("from", "transfer_main")
                    }
                )
            )
        } else {
            com.didiglobal.booster.instrument.sharedpreferences.io.b.getNavController(activity)?.navigateSafe(
                R.id.action_transfer_container,
                TransferContainerFragment.createArgs(
                    R.id.ar_,
                    TransferPermissionFragment.createArguments("TYPE_SENDER", from = "menu")
                )
            )
        }
    }

    fun startTransferWithVideos(activity: Activity, videoList: List<VideoInfo>, page: String) {
        // If the view model lookup returns null, the page origin and files are not stored, but
        // navigation still happens.
        activity.getShareVm(FilePickViewModel::class.java)?.pageFrom = page
        activity.getShareVm(FilePickViewModel::class.java)?.addFiles(videoList.map { it.toTransferFile() })
        navigateToTransfer(activity, page)
    }


    /**
     * Each listener is removed only if present, so a second call leaves the lists unchanged.
     */
    fun unregisterListeners() {
        val profileListeners = ProfileManager.userProfileUpdateListeners
        if (profileListeners.contains(profileListener)) {
            profileListeners.remove(profileListener)
        }
        val transferListeners = TransferItemManager.transferItemListeners
        if (transferListeners.contains(transferListener)) {
            transferListeners.remove(transferListener)
        }
    }

    /**
     * Returns a number string and a unit label, using steps of 1024 and two decimals. For example,
     * 1536 gives ("1.50", "KB"), and 0 gives ("0", "MB").
     */
    fun formatFileSize(size: Long): Pair<String, String> {
        val df = DecimalFormat("#.00")
        val sizeStr: String
        val unit: String
        when {
            size == 0L -> {
                sizeStr = "0"
                unit = "MB"
            }
            size < 1024 -> {
                // Byte counts also get two decimals, so 512 formats as "512.00".
                sizeStr = df.format(size.toDouble())
                unit = "BT"
            }
            size < 1024 * 1024 -> {
                sizeStr = df.format(size.toDouble() / 1024)
                unit = "KB"
            }
            // 1024 * 1024 * 1024 is 1073741824, which still fits in an Int, so the comparison with
            // the Long size is exact; 1610612736 reaches the else branch as "1.50" GB.
            size < 1024 * 1024 * 1024 -> {
                sizeStr = df.format(size.toDouble() / (1024 * 1024))
                unit = "MB"
            }
            else -> {
                sizeStr = df.format(size.toDouble() / (1024 * 1024 * 1024))
                unit = "GB"
            }
        }
        return Pair(sizeStr, unit)
    }
}
