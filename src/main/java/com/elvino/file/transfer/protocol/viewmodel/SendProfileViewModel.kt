/*
 * Keeps the shared transfer list in TransferItemManager and the per-peer TransferStats in
 * SendProfileManager in step with each other. Callers add tasks and peers, and cancel, resend or
 * finish single TransferObjects, which they find by sender sid, receiver sid, source path and task
 * timestamp. Most of these changes end in calculateSendProfile, which re-sums byte and file counts
 * per sid and dispatches the profiles. A java.util.Timer started by resetUpdateProfile calls
 * updateProfile once a second on its own thread to work out speed, remaining time and a two-hour
 * inactivity timeout. Most public methods are @Synchronized on this instance, so calls from the
 * timer thread and from other callers do not interleave inside them.
 */
package com.elvino.file.transfer.protocol.viewmodel

import androidx.lifecycle.ViewModel

import com.didiglobal.booster.instrument.c
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.manager.SendProfileManager
import com.elvino.file.transfer.manager.TransferItemManager
import com.elvino.file.transfer.protocol.NoticeViewItem
import com.elvino.file.transfer.protocol.ThumbnailRepository
import com.elvino.file.transfer.protocol.TransferItem
import com.elvino.file.transfer.protocol.TransferObject
import com.elvino.file.transfer.protocol.TransferTaskItem

import java.util.Timer
import java.util.TimerTask

class SendProfileViewModel: ViewModel() {

    /**
     * Created by resetUpdateProfile. A cancelled Timer cannot be scheduled again, so each restart
     * replaces it with a new instance.
     */
    private var timer: Timer? = null
    /**
     * Two hours in milliseconds (7,200,000). updateProfile marks a profile finished once its
     * timeout stamp is older than this.
     */
    val TIMEOUT =(1000 * 60 * 60 * 2).toLong()
    /**
     * Largest task timestamp seen the last time every task reached state 1. Only tasks newer than
     * this feed the errorCode percentage, so that figure covers the batch added after the last
     * fully finished one.
     */
    var finishTime:Long = 0

    /**
     * Both managers are shared objects, so a new instance wipes any tasks and profiles left over
     * and tells listeners at once.
     */
    init {
        TransferItemManager.transferItems.clear()
        TransferItemManager.notifyTransferItemListeners()
        SendProfileManager.sendProfileMap.clear()
        SendProfileManager.dispatchSendProfiles()
    }

    /**
     * 计算send profile
     */
    @Synchronized
    private fun calculateSendProfile(updatePostValue: Boolean = true) {
        // The keys come from a copy of the map, so a profile added or removed during the loop
        // cannot break the iteration. A removed sid just yields null, and the safe calls below
        // skip its writes.
        val sidSet = kotlin.collections.HashMap(SendProfileManager.sendProfileMap).keys
        for (sid in sidSet) {
            val sendProfile = SendProfileManager.sendProfileMap[sid]
            // 累加计算发送状态
            var currentFinishedCount = 0
            var currentTotalFileCount = 0
            var currentTotalFileSize: Long = 0

            // hasNewRecords and currentSendSize sum fileSize and currentSize for finished objects
            // in tasks newer than finishTime, plus every unfinished object. They feed the
            // percentage below.
            var hasNewRecords:Long = 0
            var currentSendSize: Long = 0

            var currentSentSize: Long = 0
            for (transferItem in TransferItemManager.transferItems) {
                if (transferItem is TransferTaskItem) {
                    if (transferItem.fromSid == sid || transferItem.toSid == sid) {
                        val transferItemList = transferItem.itemList
                            .flatten()
                        var allFinished = true
                        for (transferObject in transferItemList) {
                            //计算任务的覆盖了所有的传输对象包含已经失败
                            // 状态: 2 完成, 3 取消, 4 失败
                            if (transferObject.state == 2) {
                                currentFinishedCount += 1
                                currentTotalFileSize += transferObject.fileSize
                                currentSentSize += transferObject.fileSize

                                // Finished objects count toward the percentage only in new tasks.
                                // Running objects in the else branch always count.
                                if (transferItem.timestamp > finishTime) {
                                    // 只有本次才加
                                    hasNewRecords += transferObject.fileSize
                                    currentSendSize += transferObject.currentSize
                                }
                                currentTotalFileCount += 1
                            } else if (transferObject.state == 4 || transferObject.state == 3) {
                                // Cancelled or failed objects add only the bytes actually moved,
                                // to both totals. They are not counted as files and do not clear
                                // allFinished.
                                currentSentSize += transferObject.currentSize
                                currentTotalFileSize += transferObject.currentSize
                            }else {
                                // Any other state, such as 0 set by resendTransferObject, counts
                                // as still running.
                                allFinished = false
                                currentTotalFileSize += transferObject.fileSize
                                currentSentSize += transferObject.currentSize
                                hasNewRecords += transferObject.fileSize
                                currentSendSize += transferObject.currentSize
                                currentTotalFileCount += 1
                            }
                        }
                        // 任务状态: 1 全部完成, 0 未完成
                        transferItem.state = if (allFinished) 1 else 0
                    }
                }
            }
            // Calculate the state of the entire task queue.
            val allTaskFinish = TransferItemManager.transferItems
                .filterIsInstance<TransferTaskItem>()
                .all {
                    it.state == 1
                }
            // This check spans every task, not just this sid's, and it runs inside the sid loop. A
            // finishTime raised here therefore already applies to the sids handled later in the
            // same call.
            if (allTaskFinish) {
                val allTimestamp =
                    TransferItemManager.transferItems.filterIsInstance<TransferTaskItem>()
                        .map { it.timestamp }
                // With no tasks at all, all() is true and finishTime drops back to 0, so every
                // later task counts as new.
                finishTime = if (allTimestamp.isNotEmpty()) {
                    allTimestamp.maxOrNull() ?: 0L
                } else {
                    0L
                }
            }


            // The percentage of new bytes moved, truncated. For example, a finished 100-byte file
            // with currentSize 100 plus a running file at 40 of 200 bytes gives 140 * 100 / 300 =
            // 46. It is 0 when nothing new exists.
            val errorCode =  if (hasNewRecords == 0L) {
                0
            } else {
                (currentSendSize * 100 / hasNewRecords).toInt()
            }
            // The fields receive these values: sentBytes the bytes moved, totalBytes the bytes
            // expected, progress the finished-file count, errorCode the percentage, and state the
            // count of finished plus running files. updateProfile later reads progress, sentBytes
            // and totalBytes.
            sendProfile?.sentBytes = currentSentSize
            sendProfile?.totalBytes = currentTotalFileSize
            sendProfile?.progress = currentFinishedCount
            sendProfile?.errorCode = errorCode
            sendProfile?.state = currentTotalFileCount
            // Dispatch happens once per sid inside the loop, so with no profiles registered
            // nothing is dispatched.
            if (updatePostValue) {
                SendProfileManager.dispatchSendProfiles()
            }
        }
    }

    /**
     * 当单个transfer item信息发生变化时需要更新该item的内部结构的TransferTaskItem
     */
    private fun updateTransferObject(
        transferObjectList: MutableList<TransferObject>,
        transferObject: TransferObject
    ) {
        // Every entry matching sender, receiver, timestamp and source path is updated, not only
        // the first. fileSize and the match keys stay as they were.
        for (index in transferObjectList.indices) {
            if (transferObjectList[index].fromSid == transferObject.fromSid && transferObjectList[index].toSid == transferObject.toSid
                && transferObjectList[index].timestamp == transferObject.timestamp && transferObjectList[index].fromPath == transferObject.fromPath
            ) {
                transferObjectList[index].currentSize = transferObject.currentSize
                transferObjectList[index].state = transferObject.state
                transferObjectList[index].toPath = transferObject.toPath
            }
        }
    }

    /**
     * 将transferObject的变化同步到TransferTaskItem中
     */
    private fun updateTransferTaskItem(
        rootItem: TransferItem,
        transferObject: TransferObject
    ) {
        // Non-task items, such as notice items, are skipped. Every inner list of a task is
        // scanned.
        if (rootItem is TransferTaskItem) {
            for (transferObjectList in rootItem.itemList) {
                updateTransferObject(transferObjectList, transferObject)
            }
        }
    }

    /**
     * 添加用户退出的通知消息
     */
    @Synchronized
    fun addExitNoticeMessage(userProfile: UserProfile, message: String) {
        // pending stops a second notice for the same profile. It is set before anything else and
        // is never cleared here.
        if (!userProfile.pending) {
            userProfile.pending = true

            // The notice item takes the current time as its timestamp and holds a single
            // NoticeViewItem carrying the profile and the message.
            val oldItem = UserProfileItem(userProfile)
            oldItem.apply {
                timestamp = System.currentTimeMillis()
                title = message
                viewItemList.clear()
                viewItemList.add(
                    NoticeViewItem(
                        oldItem.userProfile!!,
                        oldItem.title
                    )
                )
            }
            // Listeners are told only when the item was actually added to the list.
            if (!TransferItemManager.transferItems.contains(oldItem)) {
                TransferItemManager.transferItems.add(oldItem)
                TransferItemManager.notifyTransferItemListeners()
            }

            // The profile is removed from ProfileManager even when an equal notice item was
            // already present.
            ProfileManager.removeUserProfile(userProfile)
        }
    }

    /**
     * 添加Task到Manager中
     */
    @Synchronized
    fun addTransferTaskItem(transferTaskItem: TransferTaskItem) {
        // Duplicates are found by timestamp alone, across every item including notice items. A
        // repeated task is therefore dropped without any recalculation.
        val hasSameTransferItem =
            TransferItemManager.transferItems.filter { it.timestamp == transferTaskItem.timestamp }
        if (hasSameTransferItem.size > 0) {
            // 已经接受过相同的TransferTaskItem
            return
        }
        if (!TransferItemManager.transferItems.contains(transferTaskItem)) {
            TransferItemManager.transferItems.add(transferTaskItem)
            TransferItemManager.notifyTransferItemListeners()
        }
        // calculateSendProfile dispatches only inside its per-sid loop. This extra call makes sure
        // at least one dispatch happens even when no sid is registered.
        calculateSendProfile()
        SendProfileManager.dispatchSendProfiles()
    }

    /**
     * Not synchronized. It registers an empty TransferStats once per sid, so that
     * calculateSendProfile starts covering that peer. Profiles without a sid are ignored.
     */
    fun addUserProfile(userProfile: UserProfile) {
        if (userProfile.sid != null) {
            if (!SendProfileManager.sendProfileMap
                    .containsKey(userProfile.sid!!)
            ) {
                SendProfileManager.sendProfileMap[userProfile.sid!!] = TransferStats()
                SendProfileManager.dispatchSendProfiles()
            }
        }
    }

    @Synchronized
    fun cancelTaskBySid(userProfile: UserProfile) {
        // Tasks are picked by the task's own sids. Every object in them that is not finished,
        // failed ones included, becomes cancelled (3).
        val taskItems =  TransferItemManager.transferItems
            .filterIsInstance<TransferTaskItem>()
            .filter {
                it.fromSid == userProfile.sid || it.toSid == userProfile.sid
            }

        for (taskItem in taskItems) {
            val transferObjectItems = taskItem.itemList
                .flatten()
            val needCancelTransferObjects = transferObjectItems
                .filter {
                    it.state != 2
                }
            for (transferObject in needCancelTransferObjects) {
                transferObject.state = 3
            }
        }
        TransferItemManager.notifyTransferItemListeners()
        calculateSendProfile()
    }

    @Synchronized
    fun cancelTaskByTimestamp(timestamp: Long) {
        // Every task sharing the timestamp is handled, not only the first one.
        for (transferItem in TransferItemManager.transferItems) {
            if (transferItem is TransferTaskItem) {
                if (transferItem.timestamp == timestamp) {
                    for (transferObjectList in transferItem.itemList) {
                        for (transferObject in transferObjectList) {
                            // 这里设置成完成的文件不再发送
                            if (transferObject.state == 2)
                                continue
                            transferObject.state = 3
                        }
                    }
                }
            }
        }
        TransferItemManager.notifyTransferItemListeners()
        calculateSendProfile()
    }

    /**
     * 根据TransferObject进行取消任务
     */
    @Synchronized
    fun cancelTaskByTransferObjects(transferObjectList: List<TransferObject>) {
        for (sameCancelTransferObject in transferObjectList) {
            // Tasks are matched by timestamp, and then objects by sender, receiver and source
            // path. The object's own timestamp is not compared.
            val transferItems = TransferItemManager.transferItems
                .filterIsInstance<TransferTaskItem>()
                .filter {
                    it.timestamp == sameCancelTransferObject.timestamp
                }
            for (transferTaskingItem in transferItems) {
                for (transferObjectList in transferTaskingItem.itemList) {
                    // 1.过滤出需要取消任务列表
                    val toCancelTransferObjects =  transferObjectList
                        .filter {
                            it.fromSid == sameCancelTransferObject.fromSid && it.toSid == sameCancelTransferObject.toSid
                                    && it.fromPath == sameCancelTransferObject.fromPath
                        }
                        .filter {
                            // 已经完成的文件传输不需要取消
                            it.state != 2
                        }
                    // 2.修改取消任务
                    for (canceledTransferObject in toCancelTransferObjects) {
                        canceledTransferObject.state = 3
                    }
                }
            }
        }
        TransferItemManager.notifyTransferItemListeners()
        calculateSendProfile()
    }

    /**
     * Stops the periodic updateProfile calls. Only resetUpdateProfile starts them again.
     */
    fun cancelTimer() {
        timer?.cancel()
    }

    @Synchronized
    fun clearData() {
        SendProfileManager.sendProfileMap.clear()
        SendProfileManager.dispatchSendProfiles()
        val items = TransferItemManager.transferItems
            .filterIsInstance<TransferTaskItem>()
        // Thumbnails for every object are dropped from the cache while the list still holds the
        // objects. The list is cleared only after that.
        val transferObjectList = items
            .flatMap { it.itemList }
            .flatten()
        transferObjectList.forEach {
           ThumbnailRepository.clearCacheImages(it)
        }
        TransferItemManager.transferItems.clear()
        TransferItemManager.notifyTransferItemListeners()
        timer?.cancel()
    }

    @Synchronized
    fun clearUserTask(sid: String) {
        // Walks backwards so that removeAt does not shift items that are still to be checked.
        for (i in TransferItemManager.transferItems.size - 1 downTo 0) {
            val item = TransferItemManager.transferItems[i]
            if (item is TransferTaskItem) {
                if (item.fromSid == sid || item.toSid == sid) {
                    TransferItemManager.transferItems.removeAt(i)
                }
            }
        }
        TransferItemManager.notifyTransferItemListeners()
        // The sid's profile stays in the map and is recalculated to zero totals, since no task for
        // it remains.
        calculateSendProfile()
    }

    @Synchronized
    fun freshUI() {
        TransferItemManager.notifyTransferItemListeners()
    }

    @Synchronized
    fun getTaskByTimestamp(timestamp: Long): TransferTaskItem? {
        var transferTaskItem: TransferTaskItem? = null
        // Returns the first task with that timestamp, or null when none matches.
        for (transferItem in TransferItemManager.transferItems) {
            if (transferItem is TransferTaskItem) {
                if (transferItem.timestamp == timestamp) {
                    transferTaskItem = transferItem
                    break
                }
            }
        }
        return transferTaskItem
    }

    /**
     * 获得transferObject
     */
    @Synchronized
    fun getTransferObject(
        fromUser: String,
        toUser: String,
        fromPath: String,
        timestamp: Long
    ): TransferObject? {
        var transferObject: TransferObject? = null
        // Returns the first object matching all four keys, searching task by task and list by
        // list, or null when none match.
        for (transferItem in TransferItemManager.transferItems) {
            if (transferItem is TransferTaskItem) {
                for (transferObjectList in transferItem.itemList) {
                    val objectList = transferObjectList.filter {
                        it.fromSid == fromUser && it.toSid == toUser
                                && it.fromPath == fromPath && it.timestamp == timestamp
                    }
                    if (objectList.isNotEmpty()) {
                        transferObject = objectList[0]
                        return transferObject
                    }
                }
            }
        }
        return transferObject
    }

    /**
     * Marks the object failed (4) without locking, recalculating or notifying. The next
     * recalculation counts only its currentSize.
     */
    fun markReceiveTaskError(transferObject: TransferObject) {
        transferObject.state = 4
    }

    /**
     * 取消与该用户相关的未完成、未失败的传输
     */
    @Synchronized
    fun markTaskCancel(userProfile: UserProfile) {
        // Unlike cancelTaskBySid, objects are picked by their own sids and failed objects keep
        // state 4. Transfer-item listeners are not notified here; only the profiles are
        // recalculated and dispatched.
        val transferObjects = TransferItemManager.transferItems
            .filterIsInstance<TransferTaskItem>()
            .flatMap {
                it.itemList
            }
            .flatten()
        val toCancelTransferObjects = transferObjects
            .filter {
                it.toSid == userProfile.sid || it.fromSid == userProfile.sid
            }
            .filter {
                it.state != 2 && it.state != 4
            }
        for (toCancelTransferObject in toCancelTransferObjects) {
            toCancelTransferObject.state = 3
        }
        calculateSendProfile()
    }

    /**
     * 将TransferObject重置为初始状态以便重新发送
     */
    @Synchronized
    fun resendTransferObject(resendTransferObject: TransferObject): TransferTaskItem? {
        val transferItems = TransferItemManager.transferItems
            .filterIsInstance<TransferTaskItem>()
            .filter {
                it.timestamp == resendTransferObject.timestamp
            }

        for (transferTaskingItem in transferItems) {
            val allTransferObjects = transferTaskingItem.itemList
                .flatten()
            val toResendTransferObjects =  allTransferObjects
                .filter {
                    it.fromSid == resendTransferObject.fromSid && it.toSid == resendTransferObject.toSid
                            && it.fromPath == resendTransferObject.fromPath
                }
            // 重置状态
            for (canceledTransferObject in toResendTransferObjects) {
                // Every matching object goes back to state 0, finished ones included.
                // calculateSendProfile then counts it as running, and its task drops back to state
                // 0.
                canceledTransferObject.state = 0
            }
        }
        TransferItemManager.notifyTransferItemListeners()
        calculateSendProfile()
        // Returns the first task with that timestamp, or null when none exists.
        val toResendTaskItems = TransferItemManager.transferItems
            .filterIsInstance<TransferTaskItem>()
            .filter { it.timestamp == resendTransferObject.timestamp }
        return if (toResendTaskItems.isNotEmpty()) {
            toResendTaskItems[0]
        } else {
            null
        }
    }


    @Synchronized
    fun reset() {
        // clearData cancels the old timer, and resetUpdateProfile then starts a fresh one.
        clearData()
        resetUpdateProfile()
    }

    fun resetUpdateProfile() {
        timer?.cancel()
        timer = Timer().apply {
            // The first run comes after 100 ms, then one every 1000 ms at a fixed rate on the
            // Timer's own thread. updateProfile is @Synchronized, so it waits for any running
            // synchronized call on this instance.
            scheduleAtFixedRate(object : TimerTask() {
                override fun run() {
                    updateProfile()
                }
            }, 100, 1 * 1000)
        }
    }

    @Synchronized
    fun transferFinish(transferObject: TransferObject) {
        // Copies the reported object's size, state and target path into every task holding a
        // matching entry, then recalculates.
        for (transferItem in TransferItemManager.transferItems) {
            updateTransferTaskItem(transferItem, transferObject)
        }
        TransferItemManager.notifyTransferItemListeners()
        calculateSendProfile()
    }

    /**
     * 定时更新传输速度、剩余时间和超时状态
     */
    @Synchronized
    fun updateProfile() {
        val sidSet = SendProfileManager.sendProfileMap.keys
        for (sid in sidSet) {
            val sendProfile = SendProfileManager.sendProfileMap[sid]
            if (sendProfile != null) {
                // The inactivity clock starts on the first tick after bytes have been recorded. A
                // profile whose sentBytes is still 0 never starts it.
                if (sendProfile.timeout == 0L && sendProfile.lastUpdate != 0L) {
                    sendProfile.timeout = System.currentTimeMillis()
                }

                // After two hours without byte movement the profile is marked finished. Because
                // finished stays true, the dispatch and log happen only once.
                if (sendProfile.timeout != 0L && System.currentTimeMillis() - sendProfile.timeout
                    > TIMEOUT && !sendProfile.finished
                ) {
                    sendProfile.finished = true
                    SendProfileManager.dispatchSendProfiles()
                    c.logInfo("SendProfileViewModel","isTimeoutLiveData.postValue(true)")

                }

                // lastUpdate holds the sentBytes seen on the previous active tick. While it is 0,
                // each tick only records the current value.
                if (sendProfile.lastUpdate == 0L) {
                    sendProfile.lastUpdate = sendProfile.sentBytes
                } else if (sendProfile.sentBytes - sendProfile.lastUpdate != 0L) {
                    // elapsedTime counts only the ticks on which sentBytes changed, in either
                    // direction, and each such tick also resets the inactivity clock.
                    sendProfile.elapsedTime += 1
                    //更新过才更新时间
                    sendProfile.timeout = System.currentTimeMillis()

                    sendProfile.lastUpdate = sendProfile.sentBytes
                    // startTime is the total sentBytes divided by the active ticks, and endTime is
                    // the remaining ticks, rounded up. For example, 3000 bytes over 3 ticks gives
                    // 1000; with 10500 total, 7500 / 1000 = 7 is bumped to 8. A zero rate leaves
                    // endTime unchanged.
                    sendProfile.startTime = sendProfile.lastUpdate / sendProfile.elapsedTime
                    if (sendProfile.startTime != 0L) {
                        sendProfile.endTime =
                            (sendProfile.totalBytes - sendProfile.lastUpdate) / sendProfile.startTime
                        if (sendProfile.totalBytes != sendProfile.lastUpdate) {
                            sendProfile.endTime ++
                        }
                    }

                    calculateSendProfile(true)
                    TransferItemManager.notifyTransferItemListeners()
                    // This skips the progress check below for a profile whose bytes moved. Later
                    // profiles are still processed on this tick.
                    continue
                }

                // retryCount holds the finished-file count from the previous idle tick. An idle
                // profile is recalculated only when that count has changed since then.
                if (sendProfile.progress != sendProfile.retryCount) {
                    calculateSendProfile(true)
                    TransferItemManager.notifyTransferItemListeners()
                }
                sendProfile.retryCount = sendProfile.progress
            }
        }
    }

    /**
     * Counts progress calls that dispatch. Only every tenth call also notifies item listeners.
     */
    var refreshRate = 0

    /**
     * 每10次进度更新才刷新一次界面
     */
    @Synchronized
    fun updateTransferObjectProgress(
        transferObject: TransferObject,
        currentBytes: Int,
        totalBytes: Long,
        updateProfile: Boolean
    ) {
        if (updateProfile) {

            // The post-increment tests the old value, so the 1st, 11th and 21st calls notify (old
            // values 0, 10 and 20).
            if (refreshRate ++ % 10 < 1) {
                TransferItemManager.notifyTransferItemListeners()
            }

            calculateSendProfile(true)
        } else {
            // With updateProfile false, the profiles are recalculated from the stored objects but
            // not dispatched.
            calculateSendProfile(false)
        }
    }

}
