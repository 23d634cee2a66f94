/*
 * Coordinates cancelling, resending and receiving file-transfer tasks with peers, and starts peer
 * discovery. When the sending side cancels or resends, it first sends a TCP request (1002 or 1003)
 * to both the fromSid and toSid profiles. It then updates the shared SendProfileViewModel, and
 * cancels also reach the fromSid profile's connection under a lock on TcpConnectionManager.
 * Incoming cancels enter through onCancelTaskReceived, which reuses the same cancel paths with
 * isSender false so no request is echoed back. Incoming send requests are parsed from JSON, bound
 * to the profile matched by socket address, queued on TcpConnectionManager and shown through the
 * view model.
 */
package com.elvino.file.transfer.protocol

import android.os.SystemClock
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.GsonUtils
import com.elvino.common.CommonUtils
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.db.DatabaseHolder
import com.elvino.file.transfer.protocol.db.TransferObjectDao
import com.elvino.file.transfer.protocol.model.BaseTransferUser
import com.elvino.file.transfer.protocol.tcp.TcpConnectionManager
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.elvino.file.transfer.protocol.udp.model.CancelTaskParams
import com.elvino.file.transfer.protocol.udp.model.ResendTaskParams
import com.elvino.file.transfer.protocol.viewmodel.SendProfileViewModel
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object FileTransferManager {

    const val TAG = "d"

    internal val transferObjectDao: TransferObjectDao = DatabaseHolder.transferObjectDao

    @JvmField internal val sendProfileViewModel = SendProfileViewModel()

    var isSendingFile = false

    var isReceiving = false

    var isDiscovering = false

    var discoverJob: Job? = null

    var isRunning = false

    var flag = false

    fun cancelTransferTask(transferTaskItem: TransferTaskItem, isSender: Boolean) {
        // The task is identified by its timestamp alone; the cancel list stays null, so the
        // receiving side takes only the timestamp branch of onCancelTaskReceived.
        val cancelTaskParams = transferTaskItem.timestamp.let {
            CancelTaskParams(it, null)
        }
        // Only the initiating side notifies peers, which keeps a received cancel from bouncing
        // back. A sid with no known profile is skipped silently.
        if (isSender) {
            // 1002: cancel task request
            ProfileManager.findByKey(transferTaskItem.fromSid)?.let {
                TcpTransferManager.sendRequest(it, 1002, GsonUtils.toJson(cancelTaskParams), null)
            }
            ProfileManager.findByKey(transferTaskItem.toSid)?.let {
                TcpTransferManager.sendRequest(it, 1002, GsonUtils.toJson(cancelTaskParams), null)
            }
        }
        sendProfileViewModel.cancelTaskByTimestamp(transferTaskItem.timestamp)
        // Holding the TcpConnectionManager lock serializes this with other code locking the same
        // object. Nothing happens if the profile or its connection is null.
        synchronized(TcpConnectionManager) {
            ProfileManager.findByKey(transferTaskItem.fromSid)?.let {
                it.connection?.cancelTaskItem(transferTaskItem)
            }
        }
    }

    fun onCancelTaskReceived(cancelTaskParams: CancelTaskParams) {
        // A timestamp of 0 marks a list-based cancel, as built in cancelTransferObjects, so only
        // nonzero timestamps look up a whole task. An unknown timestamp is ignored.
        if (cancelTaskParams.timestamp != 0L) {
            sendProfileViewModel.getTaskByTimestamp(cancelTaskParams.timestamp)?.let {
                cancelTransferTask(it, false)
            }
        }
        // Both branches run if a message carries a nonzero timestamp and a non-empty list.
        cancelTaskParams.cancelList?.let {
            if (it.isNotEmpty()) {
                cancelTransferObjects(it, false)
            }
        }
    }

    /***
     * 收到 disconnect 通知， 不需要发送 CANCEL_TASK 给对方
     */
    fun handleReceiveDisconnect(userProfile: UserProfile) {
        c.logInfo(TAG, "receive disconnect task, sid = ${userProfile.sid}")
        // Cancels this profile's tasks in the view model only, with no connection-level cancel as
        // in cancelTransferTask.
        sendProfileViewModel.cancelTaskBySid(userProfile)
    }

    fun cancelTransferObjects(transferObjectList: List<TransferObject>, isSender: Boolean) {
        // Timestamp 0 tells the receiver to skip the task lookup and cancel by list.
        val cancelTaskParams = CancelTaskParams(0, transferObjectList)
        // The peers are chosen from element 0 only, so every object is treated as sharing its
        // fromSid and toSid. An empty list sends nothing.
        if (isSender && transferObjectList.isNotEmpty()) {
            // 1002: cancel task request
            ProfileManager.findByKey(transferObjectList[0].fromSid)?.let {
                TcpTransferManager.sendRequest(
                    it,
                    1002,
                    GsonUtils.toJson(cancelTaskParams),
                    null
                )
            }
            ProfileManager.findByKey(transferObjectList[0].toSid)?.let {
                TcpTransferManager.sendRequest(
                    it,
                    1002,
                    GsonUtils.toJson(cancelTaskParams),
                    null
                )
            }
        }
        sendProfileViewModel.cancelTaskByTransferObjects(transferObjectList)
        synchronized(TcpConnectionManager) {
            // The guard keeps the element-0 lookup from running on an empty list.
            if (transferObjectList.isNotEmpty()) {
                ProfileManager.findByKey(transferObjectList[0].fromSid)?.let {
                    it.connection?.cancelTransfers(transferObjectList)
                }
            }
        }
    }

    fun disconnectByRemote(where: String, userProfile: UserProfile) {
        // Adds the exit notice and marks the tasks cancelled before the profile goes offline. The
        // offline time uses elapsedRealtime, which wall-clock changes don't affect. Listeners are
        // notified last, so they see the closed state.
        sendProfileViewModel.addExitNoticeMessage(userProfile, CommonUtils.getString(R.string.acw))
        sendProfileViewModel.markTaskCancel(userProfile)
        userProfile.online = false
        userProfile.offlineTime = SystemClock.elapsedRealtime()
        userProfile.close()
        ProfileManager.dispatchChanged()
        c.logInfo(TAG, "disconnectByRemote by $where user:$userProfile")
    }

    /**
     * Its fromSid is compared with a resent object's toSid to decide whether the task is queued
     * locally.
     */
    internal val defaultOptions = BaseTransferUser()

    /**
     * 发现周围哪些人要与自己进行文件传输
     */
    fun discoverUser(serverIp: String, isSender: Boolean) {
        c.logInfo(TAG, "discoverUser isSender = $isSender")
        // The client hello runs on the IO dispatcher without being awaited. Only the sender sends
        // it, while the discovery below runs for both roles.
        GlobalScope.launch(Dispatchers.IO) {
            if (isSender) {
                TcpTransferManager.sendClientHello(serverIp)
            }
        }
        // Under the UdpDiscovery lock, the previous scan is cancelled before the new one replaces
        // it. The LAZY start means the job is stored in scanJob before it begins running.
        synchronized(UdpDiscovery) {
            UdpDiscovery.scanJob?.cancel()
            UdpDiscovery.scanJob = GlobalScope.launch(start = CoroutineStart.LAZY) {
                UdpDiscovery.discover(isSender, serverIp)
            }
            UdpDiscovery.scanJob?.start()
        }
    }

    fun getSendProfileViewModel(): SendProfileViewModel {
        return sendProfileViewModel
    }

    fun handleReceiveSendFileRequest(socketAddress: ByteArray, byteArray: ByteArray) {
        c.logInfo(TAG, "handleReceiveSendFileRequest start = ${String(byteArray)}")
        // String(byteArray) decodes with the platform default charset before Gson parses the
        // TransferTaskItem.
        val transferTaskItem = GsonUtils.fromJson(
            String(byteArray),
            TransferTaskItem::class.java
        )
        c.logInfo(TAG, "handleReceiveSendFileRequest middle" )
        // A request from an address with no known profile is parsed but then dropped, with no
        // queueing or UI change.
        ProfileManager.findBySocketAddress(socketAddress)?.let { profile ->
            transferTaskItem.userProfile = profile
            TcpConnectionManager.enqueueTask(profile, transferTaskItem)
            // The item is marked incoming, given view items for this profile and added to the view
            // model. The unread count and activity time are updated before dispatchChanged, so
            // listeners see the new values.
            transferTaskItem.isSender = false
            transferTaskItem.genViewItems(profile)
            sendProfileViewModel.addTransferTaskItem(transferTaskItem)
            profile.unreadCount++
            profile.activeTime = SystemClock.elapsedRealtime()
            ProfileManager.dispatchChanged()
        }
        c.logInfo(TAG, "handleReceiveSendFileRequest end")
    }

    fun refreshUI() {
        sendProfileViewModel.freshUI()
    }

    /**
     * Returns true when the sending side's profile is known.
     */
    fun resendTransferObject(transferObject: TransferObject, isSender: Boolean): Boolean {
        val resendTaskParams = ResendTaskParams(transferObject)
        // Both profiles are looked up once and reused for the requests and the local step.
        val fromProfile =
            ProfileManager.findByKey(resendTaskParams.transferObject.fromSid)
        val toProfile = ProfileManager.findByKey(resendTaskParams.transferObject.toSid)
        if (isSender) {
            // 1003: resend task request
            fromProfile?.let {
                TcpTransferManager.sendRequest(
                    it,
                    1003,
                    GsonUtils.toJson(resendTaskParams),
                    null
                )
            }
            toProfile?.let {
                TcpTransferManager.sendRequest(
                    it,
                    1003,
                    GsonUtils.toJson(resendTaskParams),
                    null
                )
            }
        }
        // The return value reflects only fromProfile, even if a request already went to the toSid
        // profile.
        if (fromProfile != null) {
            val task = sendProfileViewModel.resendTransferObject(transferObject)
            // The task is queued on the fromSid profile only when the object's toSid equals
            // defaultOptions.fromSid. A null task from the view model skips queueing.
            if (transferObject.toSid == defaultOptions.fromSid) {
                task?.let {
                    TcpConnectionManager.enqueueTask(fromProfile, it)
                }
            }
            return true
        }
        return false
    }
}
