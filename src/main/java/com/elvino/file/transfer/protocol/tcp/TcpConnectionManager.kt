/*
 * Receives files from a peer over TCP, pulling work from each UserProfile's task queue, with at
 * most one listener per profile started by the code here. enqueueTask adds an item and, if the
 * profile has no connection, starts a TaskListener on the pool. The listener connects, then for
 * each pending TransferObject it sends a length-prefixed JSON request, streams the reply into a
 * ".share" file and turns that into the final file when done. Before each request,
 * resolveSavePath, preallocateFile and findAvailableFile choose and size the target, reusing a
 * stored record's path and progress when one matches. Outcomes are stored through
 * TransferObjectDao and reported to transferListener, progress callbacks and statistics.
 */
package com.elvino.file.transfer.protocol.tcp

import android.util.Log
import com.galrifen.base.utils.GsonUtils
import com.galrifen.feature.xscoped.publish.PublishType
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.TransferObject
import com.elvino.file.transfer.protocol.TransferTaskItem
import com.elvino.file.transfer.protocol.db.DatabaseHolder
import com.elvino.file.transfer.protocol.db.TransferObjectDao
import com.elvino.file.transfer.protocol.statistic.StatisticReporter
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.elvino.file.transfer.protocol.utils.TransferUtils
import com.elvino.file.transfer.protocol.viewmodel.TaskTimestampFilter
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.ConnectException
import java.net.Inet4Address
import java.net.InetSocketAddress
import java.net.NoRouteToHostException
import java.net.Socket
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.CancelledKeyException
import java.nio.channels.Channels
import java.nio.channels.IllegalBlockingModeException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

object TcpConnectionManager {

    /**
     * Runs each TaskListener as a plain Runnable; a cached pool gives every concurrently active
     * profile its own worker thread and reuses idle ones.
     */
    var executor: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Called with an object each time the receive loop is done with it: completed, empty, failed
     * before its request, or cut off by end of stream. The return value is ignored.
     */
    var transferListener: ((TransferObject) -> Any?)? = null

    /**
     * Locks the same monitor as the block at the end of TaskListener.run. A task added while a
     * listener winds down is either seen by that block's final queue check or finds connection
     * null here and starts a new listener.
     */
    @Synchronized
    fun enqueueTask(userProfile: UserProfile, transferTaskItem: TransferTaskItem) {
        userProfile.transferTaskItemQueue.add(transferTaskItem)
        // A non-null connection means a listener is already draining this queue, and it reaches
        // the new item on a later pass over transferTaskItemQueue.
        if (userProfile.connection == null) {
            val taskListener = TaskListener(userProfile)
            userProfile.connection = taskListener
            executor.execute(taskListener)
        }
    }

    /**
     * Serves one profile's queue over one socket per pass. enqueueTask and run hand it to
     * executor.execute rather than calling start(), so it runs on a pool thread.
     */
    class TaskListener(var userProfile: UserProfile) : Thread() {

        /**
         * Reassigned on every connection attempt in run. The cancel methods close it to break a
         * blocked read, which then surfaces in run as an exception or as end of stream.
         */
        lateinit var socket: Socket
        val transferObjectDao: TransferObjectDao = DatabaseHolder.transferObjectDao

        /**
         * Set only after socket has been assigned, so the cancel methods can close socket when
         * they match it. It is cleared after the object is stored, but stays set when an exception
         * ends the pass, so that finally can store it.
         */
        var currentObject: TransferObject? = null
        var currentTaskItem: TransferTaskItem? = null

        /**
         * Cancels by route rather than by identity. Each given object is marked 3 unless it
         * already finished with state 2. Every queued object with the same fromSid, toSid,
         * timestamp and fromPath that isn't finished gets 3 as well. The run loop skips state 3,
         * and closing the socket aborts the object being received.
         */
        fun cancelTransfers(transferObjectList: List<TransferObject>) {
            transferObjectList.forEach { keyTransferObj ->
                if (keyTransferObj.state != 2) {
                    keyTransferObj.state = 3
                }
                // The flattened list is rebuilt for each key object, so it reflects the queue at
                // that moment; items already removed from the queue are not touched.
                val allTransferObjs = userProfile.transferTaskItemQueue.flatMap {
                    it.itemList.flatten()
                }.toMutableList()

                allTransferObjs.filter { obj ->
                    obj.fromSid == keyTransferObj.fromSid &&
                            obj.toSid == keyTransferObj.toSid &&
                            obj.timestamp == keyTransferObj.timestamp &&
                            obj.state != 2 &&
                            obj.fromPath == keyTransferObj.fromPath
                }.forEach {
                    it.state = 3
                    if (currentObject == it) {
                        socket.close()
                    }
                }
            }
        }

        /**
         * Marks every unfinished object of the item as 3, drops the matching queue entries, and
         * closes the socket if this is the item in progress.
         */
        fun cancelTaskItem(transferTaskItem: TransferTaskItem) {
            transferTaskItem.itemList.flatten().filter {
                it.state != 2
            }.forEach {
                it.state = 3
            }
            // States are set before the removal, so a run loop still holding this item as
            // currentTaskItem finds nothing pending, leaves its inner loop and moves to the next
            // head of the queue.
            userProfile.transferTaskItemQueue.removeAll(TaskTimestampFilter(transferTaskItem))
            if (transferTaskItem.timestamp == currentTaskItem?.timestamp) {
                socket.close()
            }
        }

        /**
         * Marks every queued object not yet finished, cancelled or failed as failed (4), with
         * errType 5 and the given reason, and stores it. An id of 0 means there is no row yet, so
         * it is inserted; otherwise it is updated. Afterwards, the next pass of run finds nothing
         * pending and returns.
         */
        private fun failPendingObjects(reason: String) {
            userProfile.transferTaskItemQueue.flatMap { it.itemList.flatten() }
                .filter { it.state != 2 && it.state != 3 && it.state != 4 }
                .forEach {
                    it.state = 4
                    it.errMsg = reason
                    it.errType = 5
                    it.finishTime = System.currentTimeMillis()
                    if (it.id != 0L) transferObjectDao.update(it) else transferObjectDao.insert(it)
                }
            FileTransferManager.refreshUI()
        }

        /**
         * Each pass of the outer loop opens one connection and serves queue items from the head
         * until the queue empties. An exception ends the pass, and the loop reconnects if objects
         * are still pending. Example: a SocketTimeoutException leaves states as they are, so the
         * next pass requests the same objects again. A ConnectException fails them all, so the
         * next pass leaves through the empty check.
         */
        override fun run() {
            super.run()
            val startTime = System.currentTimeMillis()

            while (userProfile.transferTaskItemQueue.size > 0) {
                var receiveFile: RandomAccessFile? = null
                try {
                    val flatMap = userProfile.transferTaskItemQueue.flatMap {
                        it.itemList.flatten()
                    }.toMutableList().filter {
                        it.state != 3 &&
                                it.state != 4 &&
                                it.state != 2
                    }
                    // Returning inside try still runs finally, which stores a currentObject left
                    // over from an earlier pass before the thread gives up the profile.
                    if (flatMap.isEmpty()) {
                        userProfile.transferTaskItemQueue.clear()
                        userProfile.connection = null
                        return
                    }

                    val socketStartTime = System.currentTimeMillis()
                    StatisticReporter.reportReceiveTcpConnect(
                        0,
                        System.currentTimeMillis() - socketStartTime
                    )

                    // A fresh socket is made for every pass. The 15000 ms soTimeout makes a
                    // stalled read throw SocketTimeoutException, and tcpNoDelay sends the small
                    // request headers without waiting to batch them.
                    socket = Socket()
                    socket.tcpNoDelay = true
                    socket.soTimeout = 15000
                    // getByAddress takes the raw address bytes. A length other than 4 or 16 throws
                    // UnknownHostException, which the IOException handler below catches.
                    val address = Inet4Address.getByAddress(userProfile.address)
                    socket.connect(
                        InetSocketAddress(
                            address,
                            40982
                        )
                    )

                    // These are blocking channels over the socket streams, so each read waits at
                    // most soTimeout before throwing.
                    val inputChannel = Channels.newChannel(socket.getInputStream())
                    val outputChannel = Channels.newChannel(socket.getOutputStream())

                    StatisticReporter.reportReceiveTcpConnect(
                        1,
                        System.currentTimeMillis() - socketStartTime
                    )
                    com.didiglobal.booster.instrument.c.logInfo("FileReceiveThread", "socket connect")

                    // Serves the head of the queue until none of its objects are pending, removes
                    // it, then takes the next head. When the queue is empty, it sends a zero
                    // header to the peer and leaves the loop, which ends the pass.
                    taskLoop@ while (true) {
                        if (userProfile.transferTaskItemQueue.size > 0) {
                            currentTaskItem = userProfile.transferTaskItemQueue[0]
                        } else {
                            // 队列已空，发送类型为0的包头
                            val byteBuffer = ByteBuffer.allocate(4)
                            // The header is a 4-byte big-endian int, ByteBuffer's default order;
                            // type 0 carries no length or body. flip sets the limit to the 4 bytes
                            // written so the channel sends exactly those.
                            byteBuffer.putInt(0)
                            byteBuffer.flip()
                            outputChannel.write(byteBuffer)
                            break
                        }

                        // Each time round, this picks the next unfinished object of the current
                        // item. The item leaves the queue once all its objects are finished,
                        // cancelled or failed.
                        while (true) {
                            val pendingObjects = currentTaskItem!!.itemList.flatten()
                                .filter {
                                    it.state != 3 &&
                                            it.state != 4 &&
                                            it.state != 2
                                }
                            if (pendingObjects.isEmpty()) {
                                userProfile.transferTaskItemQueue.remove(currentTaskItem!!)
                                currentTaskItem = null
                                break
                            }

                            val sendStartTime = System.currentTimeMillis()
                            // This is non-null here because the empty case broke out above; state
                            // 1 marks the object as in progress.
                            currentObject = currentTaskItem!!.itemList.flatten()
                                .filter {
                                    it.state != 3 &&
                                            it.state != 4 &&
                                            it.state != 2
                                }
                                .firstOrNull()
                            currentObject!!.state = 1

                            // 预分配接收路径
                            resolveSavePath(currentObject!!)

                            // 检查空间，空间不足直接处理错误
                            val needTransferSize = currentObject!!.fileSize - currentObject!!.currentSize
                            val storageSize = TransferUtils.getAvailableStorageSize()
                            com.didiglobal.booster.instrument.c.logInfo(
                                "FileReceiveThread",
                                "needTransferSize = $needTransferSize, storageSize = $storageSize"
                            )

                            // Example: a 500 MB file with 100 MB already received needs 400 MB, so
                            // with 300 MB free it fails with errType 3. A result of -1 from
                            // getAvailableStorageSize skips the check.
                            if (needTransferSize > storageSize && storageSize != -1L) {
                                currentObject!!.state = 4
                                currentObject!!.errType = 3
                                currentObject!!.errMsg = "space_not_enough"
                            }

                            // 处理大小为0的文件
                            if (currentObject!!.fileSize == 0L && currentObject!!.state != 4) {
                                // Empty files are marked done with no request and no read; the
                                // .share file becomes final and the object is stored.
                                val emptyPath = File(currentObject!!.toPath ?: "")
                                if (emptyPath.exists() && emptyPath.length() == 0L) {
                                    File(emptyPath.parentFile, "${emptyPath.name}.share").delete()
                                } else {
                                    File(emptyPath.parentFile, "${emptyPath.name}.share").renameTo(emptyPath)
                                }
                                currentObject!!.state = 2
                                currentObject!!.finishTime = System.currentTimeMillis()
                                if (currentObject!!.id != 0L) {
                                    transferObjectDao.update(currentObject!!)
                                } else {
                                    transferObjectDao.insert(currentObject!!)
                                }
                                transferListener?.invoke(currentObject!!)
                                currentObject = null
                                // Nothing was requested for an empty file, so the loop moves to
                                // the next object without reading from the socket.
                                continue
                            }

                            // 准备失败时通知界面并告知发送端
                            if (currentObject!!.state == 4) {
                                // Preparation failures (path, length or space) never send a type-1
                                // request. The listener is told, a toast is posted on the main
                                // thread, and the object's JSON goes to the sender through
                                // TcpTransferManager.sendRequest. State 4 makes the next inner
                                // iteration skip it.
                                transferListener?.invoke(currentObject!!)
                                GlobalScope.launch(Dispatchers.Main) {
                                    ShowReceiveFailToast()
                                }

                                val message = GsonUtils.toJson(currentObject)
                                TcpTransferManager.sendRequest(userProfile, 1006, message)
                                val map: MutableMap<String, String> = LinkedHashMap()
                                map["orderid"] = UdpDiscovery.localUsername
                                map["source_path"] = UdpDiscovery.running.toString()
                                TransferFacade.delegate?.applyExtras(
                                    "transfer_not_enough_space",
                                    map
                                )
                            } else {
                                val receiveTask = currentObject!!

                                // 把接收路径保存到Extra
                                receiveTask.objectJson = JSONObject(currentObject!!.objectJson)
                                    .put("path", currentObject!!.toPath)
                                    .toString()
                                // The request carries the object as it now stands, including
                                // currentSize and the path just added to objectJson.
                                val messageJson = GsonUtils.toJson(receiveTask)

                                // Request frame: int 1, then an int with the byte length of the
                                // UTF-8 JSON, then the JSON itself. Example: a 120-byte JSON needs
                                // a 128-byte buffer.
                                val bytes = messageJson.toByteArray()
                                // send request
                                val byteBuffer = ByteBuffer.allocate(bytes.size + 8)
                                byteBuffer.putInt(1)
                                byteBuffer.putInt(bytes.size)
                                byteBuffer.put(bytes)
                                byteBuffer.flip()
                                outputChannel.write(byteBuffer)

                                StatisticReporter.reportReceiveState(
                                    0,
                                    System.currentTimeMillis() - sendStartTime
                                )

                                val toPath = File(currentObject!!.toPath ?: break@taskLoop)
                                val shareFile = File(toPath.parentFile, "${toPath.name}.share")

                                // resolveSavePath already created and sized the .share file.
                                // Positioning the channel at currentSize makes a resumed transfer
                                // write after the bytes already stored, over the preallocated
                                // rest.
                                val raf = RandomAccessFile(shareFile, "rw")
                                // Kept in receiveFile so that finally closes the file when an
                                // exception skips fileChannel.close below.
                                receiveFile = raf
                                Log.e("FileReceiveThread", "file size: ${raf.length()}")
                                val fileChannel = raf.channel.position(currentObject!!.currentSize)
                                val byteBufferFile = ByteBuffer.allocate(4096)

                                // Example: fileSize 10000 and currentSize 2500 give 25. This first
                                // call reports currentSize as the byte count, with the changed
                                // flag set to true.
                                var currentPercent =
                                    if (currentObject!!.fileSize == 0L) 100 else (currentObject!!.currentSize * 100 / currentObject!!.fileSize).toInt()
                                TcpTransferCallbacks.progressListener?.invoke(
                                    currentObject!!,
                                    currentPercent,
                                    currentObject!!.currentSize,
                                    true
                                )

                                var read = 0
                                // Reads up to 4096 bytes at a time until currentSize reaches
                                // fileSize; fileSize is nonzero here because empty files were
                                // finished above. Example: for 10000 bytes from 0, if each read
                                // fills the buffer, reads of 4096, 4096 and 1808 give percents 40,
                                // 81 and 100.
                                while (currentObject!!.currentSize != currentObject!!.fileSize) {
                                    // Blocks for up to soTimeout; -1 means the peer closed its
                                    // side of the stream.
                                    read = inputChannel!!.read(byteBufferFile)
                                    if (read == -1) {
                                        break
                                    }
                                    byteBufferFile.flip()
                                    fileChannel.write(byteBufferFile)
                                    currentObject!!.currentSize += read.toLong()
                                    val percent =
                                        (currentObject!!.currentSize * 100 / currentObject!!.fileSize).toInt()
                                    // The last argument is true only when the whole-number percent
                                    // changed; the byte count is just this read's delta.
                                    TcpTransferCallbacks.progressListener?.invoke(
                                        currentObject!!,
                                        percent,
                                        read.toLong(),
                                        percent != currentPercent
                                    )
                                    byteBufferFile.clear()
                                    currentPercent = percent
                                }

                                // End of stream before all bytes arrive counts as a failure,
                                // unless the object was cancelled. The object keeps its state,
                                // toPath and currentSize and is stored below, where
                                // resolveSavePath can find it again for the same route.
                                if (read == -1 && currentObject!!.currentSize != currentObject!!.fileSize) {
                                    StatisticReporter.reportReceiveState(
                                        2,
                                        System.currentTimeMillis() - sendStartTime
                                    )
                                    // 如果任务取消就不添加到异常任务了
                                    if (currentObject!!.state != 3) {
                                        FileTransferManager.sendProfileViewModel.markReceiveTaskError(
                                            currentObject!!
                                        )
                                    }
                                    transferListener?.invoke(currentObject!!)
                                } else {
                                    StatisticReporter.reportReceiveState(
                                        1,
                                        System.currentTimeMillis() - sendStartTime
                                    )
                                    // On success the .share file becomes the final file. If a file
                                    // with the full size already sits at toPath, the .share is
                                    // deleted instead.
                                    if (toPath.exists() && toPath.length() == currentObject!!.fileSize) {
                                        File(toPath.parentFile, "${toPath.name}.share").delete()
                                    } else {
                                        File(toPath.parentFile, "${toPath.name}.share")
                                            .renameTo(toPath)
                                    }
                                    currentObject!!.state = 2
                                    var publishType = when (currentObject!!.type) {
                                        1 -> PublishType.VIDEO
                                        2 -> PublishType.AUDIO
                                        0 -> PublishType.IMAGE
                                        else -> PublishType.DOWNLOADS
                                    }
                                    val finishedObject = currentObject!!
                                    // runBlocking holds this thread until ResolveToPathCoroutine
                                    // finishes with the chosen type, so the listener call and the
                                    // database write below come after it.
                                    runBlocking {
                                        ResolveToPathCoroutine(kotlin.jvm.internal.Ref.ObjectRef<PublishType>().apply { element = publishType }, finishedObject).run()
                                    }
                                    transferListener?.invoke(currentObject!!)
                                }
                                fileChannel.close()
                                Log.e(
                                    "FileReceiveThread",
                                    "file receive success，file size = " +
                                            TransferUtils.formatFileSize(File(currentObject!!.toPath ?: "")) +
                                            ", time = " + (System.currentTimeMillis() - sendStartTime)
                                )

                                // Every object that got a request is stored here, finished or not:
                                // inserted when id is 0, updated otherwise. Nulling currentObject
                                // afterwards keeps finally from storing it a second time.
                                currentObject!!.finishTime = System.currentTimeMillis()
                                if (currentObject!!.id != 0L) {
                                    transferObjectDao.update(currentObject!!)
                                } else {
                                    transferObjectDao.insert(currentObject!!)
                                }
                                currentObject = null
                            }
                        }
                    }
                } catch (e: ConnectException) {
                    // The current object, if any, and then every pending one are marked failed
                    // with errType 5, so the next outer pass exits through the empty check instead
                    // of reconnecting.
                    StatisticReporter.reportReceiveException(
                        e.message ?: e.javaClass.simpleName,
                        System.currentTimeMillis() - startTime
                    )
                    if (currentObject != null) {
                        val map: MutableMap<String, String> = LinkedHashMap()
                        map["orderid"] = UdpDiscovery.localUsername
                        map["source_path"] = UdpDiscovery.running.toString()
                        TransferFacade.delegate?.applyExtras(
                            "transfer_not_enough_space",
                            map
                        )
                        currentObject!!.state = 4
                        currentObject!!.errMsg = e.message ?: e.javaClass.simpleName
                        currentObject!!.errType = 5
                        currentObject!!.finishTime = System.currentTimeMillis()
                        if (currentObject!!.id != 0L) {
                            transferObjectDao.update(currentObject!!)
                        } else {
                            transferObjectDao.insert(currentObject!!)
                        }
                        FileTransferManager.refreshUI()
                    }
                    failPendingObjects(e.message ?: e.javaClass.simpleName)
                    socket.close()
                    e.printStackTrace()
                } catch (e: SocketTimeoutException) {
                    // A timeout only closes the socket and reports through onConnectFailed. Object
                    // states are kept, so while anything is still pending the outer loop
                    // reconnects and requests it again.
                    e.printStackTrace()
                    StatisticReporter.reportReceiveException(
                        e.message ?: e.javaClass.simpleName,
                        System.currentTimeMillis() - startTime
                    )
                    socket.close()
                    TcpTransferCallbacks.onConnectFailed(userProfile)
                } catch (e: NoRouteToHostException) {
                    // Unlike a timeout, the pending objects are marked failed.
                    e.printStackTrace()
                    StatisticReporter.reportReceiveException(
                        e.message ?: e.javaClass.simpleName,
                        System.currentTimeMillis() - startTime
                    )
                    // The socket is closed by finally for this case.
                    failPendingObjects(e.message ?: e.javaClass.simpleName)
                    TcpTransferCallbacks.onConnectFailed(userProfile)
                } catch (e: IOException) {
                    StatisticReporter.reportReceiveException(
                        e.message ?: e.javaClass.simpleName,
                        System.currentTimeMillis() - startTime
                    )
                    // An exception text containing "Quota" fails the current object with errType 4
                    // and "transfer_error_overflow". The sender then gets the same sendRequest
                    // report as a failed space check.
                    if (e.toString().contains("Quota")) {
                        if (currentObject != null) {
                            val map: MutableMap<String, String> = LinkedHashMap()
                            map["orderid"] = UdpDiscovery.localUsername
                            map["source_path"] = UdpDiscovery.running.toString()
                            TransferFacade.delegate?.applyExtras(
                                "transfer_not_enough_space",
                                map
                            )
                            currentObject!!.state = 4
                            currentObject!!.errMsg = "transfer_error_overflow"
                            currentObject!!.errType = 4
                            currentObject!!.finishTime = System.currentTimeMillis()
                            if (currentObject!!.id != 0L) {
                                transferObjectDao.update(currentObject!!)
                            } else {
                                transferObjectDao.insert(currentObject!!)
                            }
                            FileTransferManager.refreshUI()
                            GlobalScope.launch(Dispatchers.Main) {
                                ShowReceiveFailToast()
                            }
                            val message = GsonUtils.toJson(currentObject)
                            TcpTransferManager.sendRequest(userProfile, 1006, message)
                        }
                    } else {
                        if (currentObject != null) {
                            // A cancelled object (state 3) keeps its state. Closing the socket
                            // from cancelTransfers or cancelTaskItem makes the blocked read throw,
                            // which lands here, and that must not be recorded as a failure.
                            if (currentObject!!.state != 3) {
                                currentObject!!.state = 4
                                currentObject!!.errMsg = e.message ?: e.javaClass.simpleName
                                currentObject!!.errType = 5
                                currentObject!!.finishTime = System.currentTimeMillis()
                                if (currentObject!!.id != 0L) {
                                    transferObjectDao.update(currentObject!!)
                                } else {
                                    transferObjectDao.insert(currentObject!!)
                                }
                                FileTransferManager.refreshUI()
                            }
                        }
                    }
                    socket.close()
                    e.printStackTrace()
                } catch (e: IllegalBlockingModeException) {
                    // Handled like an IOException without "Quota": a current object that wasn't
                    // cancelled fails with errType 5 and is stored.
                    StatisticReporter.reportReceiveException(
                        e.message ?: e.javaClass.simpleName,
                        System.currentTimeMillis() - startTime
                    )
                    if (currentObject != null) {
                        if (currentObject!!.state != 3) {
                            currentObject!!.state = 4
                            currentObject!!.errMsg = e.message ?: e.javaClass.simpleName
                            currentObject!!.errType = 5
                            currentObject!!.finishTime = System.currentTimeMillis()
                            if (currentObject!!.id != 0L) {
                                transferObjectDao.update(currentObject!!)
                            } else {
                                transferObjectDao.insert(currentObject!!)
                            }
                            FileTransferManager.refreshUI()
                        }
                    }
                    socket.close()
                    e.printStackTrace()
                } catch (e: CancelledKeyException) {
                    // Same handling as the IllegalBlockingModeException case above.
                    StatisticReporter.reportReceiveException(
                        e.message ?: e.javaClass.simpleName,
                        System.currentTimeMillis() - startTime
                    )
                    if (currentObject != null) {
                        if (currentObject!!.state != 3) {
                            currentObject!!.state = 4
                            currentObject!!.errMsg = e.message ?: e.javaClass.simpleName
                            currentObject!!.errType = 5
                            currentObject!!.finishTime = System.currentTimeMillis()
                            if (currentObject!!.id != 0L) {
                                transferObjectDao.update(currentObject!!)
                            } else {
                                transferObjectDao.insert(currentObject!!)
                            }
                            FileTransferManager.refreshUI()
                        }
                    }
                    socket.close()
                    e.printStackTrace()
                } finally {
                    // Runs on every exit from a pass, including the early return and the normal
                    // break. It stores a still-set currentObject with its finish time and closes
                    // the receive file. It closes the socket only if one was ever assigned, since
                    // the first pass can return before socket is set.
                    val unfinishedObject = currentObject
                    if (unfinishedObject != null) {
                        unfinishedObject.finishTime = System.currentTimeMillis()
                        if (unfinishedObject.id != 0L) {
                            transferObjectDao.update(unfinishedObject)
                        } else {
                            transferObjectDao.insert(unfinishedObject)
                        }
                    }
                    runCatching { receiveFile?.close() }
                    if (::socket.isInitialized) socket.close()
                }
            }
            // Reached once the queue is empty; the early return resets connection itself. Work
            // enqueued meanwhile gets a new thread.
            synchronized(TcpConnectionManager) {
                userProfile.connection = null
                if (userProfile.transferTaskItemQueue.size > 0) {
                    val taskListener = TaskListener(userProfile)
                    userProfile.connection = taskListener
                    executor.execute(taskListener)
                }
            }
        }

    }

    // 查找可用路径并预分配文件大小
    fun preallocateFile(initFile: File,
                        saveFileName: String,
                        transferObject: TransferObject) {
        // Picks a free name starting from initFile, then creates "<name>.share" beside it with
        // length fileSize. toPath is set only when both steps succeed; otherwise state 4 with
        // errType 1 or 2 makes run skip the request.
        val toPath = findAvailableFile(initFile, saveFileName)
        if (toPath == null) {
            transferObject.state = 4
            transferObject.errMsg = "create_file_error"
            transferObject.errType = 1
            return
        }

        try {
            val shareFile = File(toPath.parentFile, "${toPath.name}.share")
            // 预分配文件大小
            val savePathFile = RandomAccessFile(shareFile, "rw")
            // Sets the full length up front; use closes the file even when setLength throws.
            savePathFile.use { it.setLength(transferObject.fileSize) }
        } catch (e: Exception) {
            transferObject.state = 4
            transferObject.errMsg = "set_file_length_error"
            transferObject.errType = 2
            return
        }

        transferObject.toPath = toPath.absolutePath
    }

    /**
     * Returns initFile when it doesn't exist; otherwise it tries the name with _1, _2 and so on
     * inserted before the last dot of saveFileName. Example: with photo.jpg and photo_1.jpg taken,
     * "photo.jpg" yields photo_2.jpg, and "notes" yields notes_1. Only the final name is checked
     * for existence, not the .share name.
     */
    fun findAvailableFile(initFile: File, saveFileName: String): File? {
        var saveFile = initFile
        var extra = 1
        while (saveFile.exists()) {
            val extensionIndex = saveFileName.lastIndexOf('.')
            // The directory comes from the current candidate's absolute path, so every candidate
            // stays in initFile's directory, while the base name always comes from saveFileName.
            val rootSaveDir = saveFile.absolutePath.run {
                substring(0, lastIndexOf('/'))
            }
            saveFile = if (extensionIndex < 0) {
                // 无后缀名的情况
                File("$rootSaveDir/${saveFileName}_${extra}")
            } else {
                val fileName = saveFileName.substring(0, extensionIndex)
                val fileSuffix = saveFileName.substring(extensionIndex)
                File("$rootSaveDir/${fileName}_${extra}${fileSuffix}")
            }
            extra++
        }

        // 先初始化上级文件夹
        try {
            // Parent directories are created before returning; null is returned only if this step
            // throws.
            saveFile.parentFile?.mkdirs()
            return saveFile
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // 处理接收文件的路径:
    // 1. 查找历史记录
    // 2. 根据规则创建文件
    // 3. 预分配文件大小
    fun resolveSavePath(transferObject: TransferObject) {
        // Looks up earlier records with a path for the same fromSid, toSid, fromPath and
        // displayName. With none, a new file is made in the category directory for the object's
        // type. Otherwise the first record decides: it is reused when its final file or .share
        // matches the sizes, a fresh file is preallocated when sizes differ, and a new .share is
        // made when neither file exists.
        val tobjList = DatabaseHolder.transferObjectDao.findByRoute(
            transferObject.fromSid,
            transferObject.toSid,
            transferObject.fromPath,
            transferObject.displayName
        ).filter {
            it.toPath != null
        }

        // Only the last path segment of displayName is used as the file name.
        val saveFileName = File(transferObject.displayName).name

        if (tobjList.isEmpty()) {
            val initFile = TransferUtils.getCategoryDir(transferObject.type)
            val savePath = "${initFile.absolutePath}/$saveFileName"
            val saveFile = File(savePath)
            preallocateFile(saveFile, saveFileName, transferObject)
        } else {
            // Only the first record returned by findByRoute is consulted.
            val oldTransObj = tobjList.first()
            // 如果存在旧的路径，查看文件大小和旧文件大小是否一致
            var toPath: File? = File(oldTransObj.toPath ?: "")
            val shareFile = File(toPath!!.parentFile, "${toPath!!.name}.share")
            when  {
                // 一致不创建新文件
                toPath!!.exists() -> {
                    // 如果文件大小不一致，预分配新文件
                    if (oldTransObj.fileSize != transferObject.fileSize || transferObject.fileSize != toPath!!.length()) {
                        // Example: old record 1000 bytes, new object 1000 bytes and file on disk
                        // 1000 bytes fall through and adopt the old id, path and currentSize. A
                        // 2000-byte object instead gets a new name such as name_1 in the same
                        // directory.
                        preallocateFile(toPath!!, saveFileName, transferObject)
                        return
                    }
                }
                // 一致不创建新文件
                shareFile.exists() -> {
                    // Only the .share file remains, so this is an unfinished transfer. Equal sizes
                    // resume from the old record's currentSize. A different size recreates the
                    // .share at the same path, because the final name is still free, and the old
                    // id and currentSize are not copied.
                    if (oldTransObj.fileSize != transferObject.fileSize) {
                        preallocateFile(toPath!!, saveFileName, transferObject)
                        return
                    }
                }
                else -> {
                    // Neither file exists. A path outside TransferUtils.getSavePath() is replaced
                    // by a free name in the category directory, while a path inside it is reused.
                    // Either way a new .share is sized, and the old record's id and progress are
                    // not copied.
                    try {
                        // 不是存储的路径就查新的路径
                        if (!toPath!!.path.startsWith(TransferUtils.getSavePath())) {
                            // 更改路径
                            val initFile = TransferUtils.getCategoryDir(transferObject.type)
                            // save file
                            val savePath = "${initFile.absolutePath}/$saveFileName"
                            toPath = findAvailableFile(File(savePath), saveFileName)
                            if (toPath == null) {
                                transferObject.state = 4
                                transferObject.errMsg = "create_file_error"
                                transferObject.errType = 1
                                return
                            }
                        }

                        // 创建文件夹
                        if (toPath!!.parentFile?.exists() == false) toPath!!.parentFile?.mkdirs()

                        // 预分配文件大小
                        val savePathFile = RandomAccessFile(File(toPath!!.parentFile, "${toPath!!.name}.share"), "rw")
                        savePathFile.use { it.setLength(transferObject.fileSize) }
                    } catch (e: Exception) {
                        transferObject.state = 4
                        transferObject.errMsg = "set_file_length_error"
                        transferObject.errType = 2
                        return
                    }

                    transferObject.toPath = toPath!!.absolutePath
                    return
                }
            }

            // Reached only from the two reuse cases. Adopting the old id makes the later store
            // update that row instead of inserting one, and currentSize becomes the offset where
            // run positions the .share channel.
            transferObject.id = oldTransObj.id
            transferObject.toPath = oldTransObj.toPath
            transferObject.currentSize = oldTransObj.currentSize
        }
    }

}
