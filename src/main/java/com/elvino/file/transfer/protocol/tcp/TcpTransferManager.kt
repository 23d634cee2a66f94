/*
 * Sends framed TCP requests to a peer named by a UserProfile's IPv4 address and reads back a
 * status code plus payload. sendRequest gates a request and runs a TcpConnectTask on a cached
 * pool. sendRequestInner reuses the profile's writer SocketConnection, or connects to port 40982
 * under the profile's lock and installs it through bindSocket, which closes the old writer and
 * replays pending requests for the same sid. sendRequestToAddress performs one exchange over a
 * throwaway connection. Each SocketConnection serialises traffic on its own monitor, sends a
 * heartbeat after 10 s without a completed read, and on failure pings the peer before reporting a
 * disconnect.
 */
package com.elvino.file.transfer.protocol.tcp

import android.os.Looper
import android.os.SystemClock
import com.didiglobal.booster.instrument.c
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.ping.PingClient
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.statistic.StatisticReporter
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import java.io.Closeable
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.NoRouteToHostException
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ReadableByteChannel
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.Dispatchers

object TcpTransferManager {

    private const val TAG = "TcpTransferManager"

    /**
     * Cached pool: it runs request threads from sendRequest and the off-main-thread checks from
     * closeSafely, creating threads as needed.
     */
    private val threadPool = Executors.newCachedThreadPool()
    /**
     * Every Thread submitted by sendRequest is appended here under this list's lock; the pool
     * calls each Thread's run method rather than starting it.
     */
    val threads = mutableListOf<Thread>()

    suspend fun sendClientHello(serverIp: String) = tcpClientHello(serverIp)

    interface ResponseCallback {
        fun onResponse(taskId: Int, data: ByteArray?)
    }


    /**
     * Installs csSocket as the profile's writer after gracefully closing the previous one, so that
     * peer receives the 4-byte zero. It then resends every PendingRequest with the same sid and
     * drops those entries. All of this holds the profile's lock, the same lock sendRequestInner
     * holds while connecting, so the two cannot interleave.
     */
    fun bindSocket(userProfile: UserProfile, csSocket: SocketConnection) {
        synchronized(userProfile) {
            userProfile.writer?.gracefulClose()
            userProfile.writer = csSocket

            // Filtered into a copy so the replay loop does not walk the list that removeAll then
            // changes.
            val retry = pendingRequests.filter { it.userProfile.sid == userProfile.sid }
            retry.forEach { sendRequest(it.userProfile, it.taskId, it.data, it.callback) }
            pendingRequests.removeAll { it.userProfile.sid == userProfile.sid }
        }
    }

    /**
     * Sends a heartbeat through FileSocketManager for the current profile, and does nothing when
     * there is none.
     */
    fun releaseCurrent() {
        ProfileManager.currentProfile?.let {
            FileSocketManager.sendHeartbeat(it)
        }
    }

    /**
     * Opens an outbound connection to port 40981 in a coroutine on the IO dispatcher and hands the
     * connected socket to FileSocketManager. Any failure is printed and swallowed, so the caller
     * gets no result.
     */
    fun createRemoteSocket(userProfile: UserProfile) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val socket = Socket()
                socket.reuseAddress = true
                // Matches the send buffer to whatever receive buffer size the platform chose.
                socket.sendBufferSize = socket.receiveBufferSize
                socket.tcpNoDelay = true
                // Binding to null takes an ephemeral local port before connect.
                socket.bind(null)
                // Reads block for at most 15 000 ms before throwing SocketTimeoutException.
                socket.soTimeout = 15 * 1000 // 15s
                c.logInfo(TAG, "before socket connect")
                socket.connect(
                    InetSocketAddress(
                        Inet4Address.getByAddress(userProfile.address),
                        40981
                    )
                )
                FileSocketManager.startSocketThread(socket)
                c.logInfo(TAG, "after socket connect")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Holds the arguments of a request so that bindSocket can resend it once a writer exists for
     * that sid.
     */
    class PendingRequest(
        val userProfile: UserProfile,
        val taskId: Int,
        val data: String,
        val callback: ResponseCallback?
    )

    /**
     * The list is not synchronised itself; bindSocket reads and prunes it under the lock of the
     * profile being bound.
     */
    val pendingRequests = mutableListOf<PendingRequest>()

    /**
     * Returns nothing; the request runs on the pool through TcpConnectTask, with callback passed
     * along.
     */
    fun sendRequest(
        userProfile: UserProfile,
        taskId: Int,
        data: String,
        callback: ResponseCallback? = null
    ) {
        // only send while the address has more than one byte and the delegate is not visible
        if (!(userProfile.address.size > 1 &&
                (TransferFacade.delegate?.isVisible() != true))
        ) {
            // Returns silently when the gate fails; a null delegate counts as not visible.
            return
        }

        c.logInfo(TAG, "sendRequest taskId = $taskId, data=${data.length}")
        val thread = Thread(TcpConnectTask(userProfile, taskId, data, callback))
        /**
         * Checked under the threads lock; while isSendingFile is false, the task is built but
         * dropped without running.
         */
        synchronized(threads) {
            if (FileTransferManager.isSendingFile) {
                threads.add(thread)
                threadPool.execute(thread)
            }
        }
    }

    /**
     * Synchronous send over the profile's persistent writer. It returns the peer's (status,
     * payload), or (3, null) when the host is unreachable and (1, null) for any other failure.
     */
    fun sendRequestInner(
        userProfile: UserProfile,
        taskId: Int,
        data: String
    ): Pair<Int, ByteArray?> {
        var connection = userProfile.writer
        var startTime = System.currentTimeMillis()
        var socket: Socket
        return try {
            // Fast unlocked check; the lock is taken only when a new socket may be needed.
            if (connection == null || connection.isDisconnected()) {
                synchronized(userProfile) {
                    // Re-read under the lock, so when two threads both saw a dead writer, only the
                    // first connects and the second reuses its connection.
                    connection = userProfile.writer
                    if (connection == null || connection?.isDisconnected() == true) {
                        socket = Socket()
                        startTime = System.currentTimeMillis()
                        StatisticReporter.reportStartTcpConnection(false, taskId.toString())
                        c.logInfo(TAG, "before socket connect")
                        // The connect runs while the profile lock is held, so other senders to
                        // this profile wait for it.
                        socket.connect(
                            InetSocketAddress(
                                Inet4Address.getByAddress(userProfile.address),
                                40982
                            )
                        )
                        StatisticReporter.reportStartTcpConnectionSuccess(
                            false,
                            taskId.toString(),
                            System.currentTimeMillis() - startTime
                        )
                        // The heartbeat timer is off only for taskId 1005.
                        connection = SocketConnection(userProfile, socket, taskId != 1005)
                        bindSocket(userProfile, connection!!)
                    }
                }
            }
            // Non-null here: it is either the existing live writer or the one just bound.
            connection!!.exchange(taskId, data)
        } catch (unreachable: NoRouteToHostException) {
            // This is caught ahead of SocketException, its superclass, so an unreachable host
            // yields code 3 and a report flagged true.
            c.logInfo(TAG, "sendRequestInner NoRouteToHostException")
            unreachable.printStackTrace()
            // Closing also cancels the heartbeat, and through closeSafely may ping the peer and
            // report a disconnect.
            connection?.close()

            StatisticReporter.reportTaskSendException(
                true,
                taskId.toString(),
                unreachable.message ?: unreachable.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(3, null)
        } catch (e: SocketException) {
            c.logInfo(TAG, "sendRequestInner SocketException")
            e.printStackTrace()
            connection?.close()

            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                e.message ?: e.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        } catch (exception: SocketTimeoutException) {
            // SocketTimeoutException is not a SocketException, so timeouts from the 15 s soTimeout
            // land here.
            c.logInfo(TAG, "sendRequestInner SocketTimeoutException")
            exception.printStackTrace()
            connection?.close()

            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                exception.message ?: exception.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        } catch (exception: IOException) {
            c.logInfo(TAG, "sendRequestInner IOException")
            exception.printStackTrace()
            connection?.close()

            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                exception.message ?: exception.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        } catch (exception: SocketCloseException) {
            // SocketCloseException extends Exception rather than IOException, so the IOException
            // branch does not catch it. readBuffer throws it on end of stream, on a negative
            // length or on an allocation failure.
            c.logInfo(TAG, "sendRequestInner SocketCloseException")
            exception.printStackTrace()
            connection?.close()

            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                exception.message ?: SocketCloseException::class.java.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        } catch (exception: Exception) {
            c.logInfo(TAG, "sendRequestInner exception")
            exception.printStackTrace()
            connection?.close()
            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                exception.message ?: exception.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        }
    }

    /**
     * One-off variant that connects straight to remoteAddress on port 40982 without a profile. No
     * writer is stored, no pending requests replay and checkHeartbeat returns at once; results use
     * the same codes as sendRequestInner.
     */
    fun sendRequestToAddress(
        remoteAddress: ByteArray,
        taskId: Int,
        data: String
    ): Pair<Int, ByteArray?> {
        var socket: Socket
        var startTime = System.currentTimeMillis()
        return try {
            socket = Socket()
            startTime = System.currentTimeMillis()
            StatisticReporter.reportStartTcpConnection(false, taskId.toString())
            c.logInfo(TAG, "before socket connect")
            socket.connect(
                InetSocketAddress(
                    Inet4Address.getByAddress(remoteAddress),
                    40982
                )
            )
            StatisticReporter.reportStartTcpConnectionSuccess(
                false,
                taskId.toString(),
                System.currentTimeMillis() - startTime
            )
            // The heartbeat timer starts here, but gracefulClose cancels it after the single
            // exchange.
            val connection = SocketConnection(null, socket, true)
            val result = try {
                connection.exchange(taskId, data)
            } catch (e: Exception) {
                // On an exchange failure the socket is closed hard and the exception rethrown, so
                // the outer handlers turn it into a result code.
                connection.close()
                throw e
            }
            // On success the peer gets the 4-byte zero from gracefulClose before the socket
            // closes.
            connection.gracefulClose()
            return result
        } catch (unreachable: NoRouteToHostException) {
            c.logInfo(TAG, "sendRequestInner NoRouteToHostException")
            unreachable.printStackTrace()
            StatisticReporter.reportTaskSendException(
                true,
                taskId.toString(),
                unreachable.message ?: unreachable.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(3, null)
        } catch (e: SocketException) {
            c.logInfo(TAG, "sendRequestInner SocketException")
            e.printStackTrace()
            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                e.message ?: e.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        } catch (exception: SocketTimeoutException) {
            c.logInfo(TAG, "sendRequestInner SocketTimeoutException")
            exception.printStackTrace()
            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                exception.message ?: exception.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        } catch (exception: IOException) {
            c.logInfo(TAG, "sendRequestInner IOException")
            exception.printStackTrace()
            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                exception.message ?: exception.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        } catch (exception: SocketCloseException) {
            c.logInfo(TAG, "sendRequestInner SocketCloseException")
            exception.printStackTrace()
            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                exception.message ?: SocketCloseException::class.java.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        } catch (exception: Exception) {
            c.logInfo(TAG, "sendRequestInner exception")
            exception.printStackTrace()
            StatisticReporter.reportTaskSendException(
                false,
                taskId.toString(),
                exception.message ?: exception.javaClass.simpleName,
                System.currentTimeMillis() - startTime
            )
            Pair(1, null)
        }
    }

    /**
     * Wraps one socket. exchange and gracefulClose share this object's monitor, and the heartbeat
     * task takes it too, so at most one request or heartbeat is on the wire at a time.
     */
    class SocketConnection(
        var userProfile: UserProfile?,
        val socket: Socket,
        private val heartbeatEnabled: Boolean
    ) : Closeable {
        /**
         * One Timer thread per connection; close and gracefulClose cancel it.
         */
        private val heartbeatTimer = Timer()

        init {
            socket.tcpNoDelay = true
            socket.keepAlive = true
            socket.soTimeout = 15 * 1000 // 15s

            // Ticks every 1000 ms from the start and sends a heartbeat only after 10 000 ms
            // without a completed read. Example: last read at 50 000 and a tick at 58 000 gives 8
            // 000, so it skips; a tick at 60 000 gives 10 000, so it sends.
            if (heartbeatEnabled) {
                heartbeatTimer.scheduleAtFixedRate(object : TimerTask() {
                    override fun run() {
                        synchronized(this@SocketConnection) {
                            c.logInfo(TAG, "sendHeartBeat $${socket}")
                            // Before any read, lastActiveTime is 0, so checkTime equals the time
                            // since boot and the first tick normally sends a heartbeat.
                            val checkTime = SystemClock.elapsedRealtime() - lastActiveTime
                            val interval = 10 * 1000L
                            if (checkTime >= interval) {
                                try {
                                    // A successful exchange reads a reply, which refreshes
                                    // lastActiveTime.
                                    exchange(100002, "heartbeat")
                                } catch (exception: Exception) {
                                    c.logInfo(
                                        TAG,
                                        "sendHeartBeat exception:$exception ${socket}"
                                    )
                                    // On failure the peer is checked by ping, and then the socket
                                    // is closed; gracefulClose also cancels this timer.
                                    closeSafely()
                                    gracefulClose()
                                    exception.printStackTrace()
                                }
                            }
                        }
                    }
                }, 0, 1000)
            }
        }

        private var lastActiveTime = 0L

        /**
         * Runs checkHeartbeat on the pool when called from the main thread, keeping the ping off
         * it; otherwise it runs inline and blocks the caller.
         */
        fun closeSafely() {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                threadPool.execute { checkHeartbeat() }
            } else checkHeartbeat()
        }

        /**
         * Reports a remote disconnect for an online profile unless the ping result says otherwise.
         * The first result whose second is not an Exception decides: any value other than 10000L
         * returns with nothing done, while 10000L or no such result leads to disconnectByRemote.
         * Throwables are printed, never rethrown.
         */
        fun checkHeartbeat() {
            try {
                val user = userProfile ?: return
                if (!user.online) {
                    return
                }
                val address = InetAddress.getByAddress(user.address)
                PingClient(address)
                    .ping()
                    .find { it.second !is Exception }
                    ?.let {
                        if (it.second != 10000L) {
                            return
                        }
                    }
                FileTransferManager.disconnectByRemote("heartbeat", user)
            } catch (e: Throwable) {
                c.logInfo(TAG, e.toString())
                e.printStackTrace()
            }
        }

        /**
         * Reflects only local socket state; a peer that went away shows up on the next read or
         * write, not here.
         */
        fun isDisconnected(): Boolean {
            return !socket.isConnected || socket.isClosed
        }

        /**
         * Hard close without the zero marker, after which closeSafely checks whether the peer is
         * still reachable.
         */
        override fun close() {
            c.logInfo(TAG, "close $socket")
            socket.close()
            heartbeatTimer.cancel()
            closeSafely()
        }

        @Throws(SocketCloseException::class, IOException::class)
        fun readBuffer(channel: ReadableByteChannel, capacity: Int): ByteBuffer {
            if (capacity < 0) throw SocketCloseException()
            try {
                val buffer = ByteBuffer.allocate(capacity)
                while (true) {
                    if (channel.read(buffer) == -1) throw SocketCloseException()
                    if (!buffer.hasRemaining()) break
                }
                // Only a fully read buffer counts as activity for the heartbeat check.
                lastActiveTime = SystemClock.elapsedRealtime()
                buffer.flip()
                return buffer
            } catch (e: OutOfMemoryError) {
                e.printStackTrace()
                throw SocketCloseException()
            }
        }

        /**
         * Writes a 4-byte big-endian zero and then closes; the lock makes it wait for any exchange
         * in progress. The socket is closed even if the write fails.
         */
        @Synchronized
        fun gracefulClose() {
            c.logInfo(TAG, "saveClose = $socket")
            try {
                heartbeatTimer.cancel()
                val output = Channels.newChannel(socket.getOutputStream())
                val buffer = ByteBuffer.allocate(4)
                buffer.putInt(0x0)
                buffer.flip()
                output.write(buffer)
                socket.close()
            } catch (e: Exception) {
                c.logError(TAG, "saveClose Exception = $e $socket")
                socket.close()
                e.printStackTrace()
            }
        }

        /**
         * The request frame is taskId and payload length as 4-byte big-endian ints, then the UTF-8
         * bytes; for example, taskId 7 with "ab" sends 00 00 00 07 00 00 00 02 61 62. The reply is
         * read as a 4-byte status, a 4-byte length and that many bytes, returned as (status,
         * bytes). Exceptions propagate to the caller.
         */
        fun exchange(taskId: Int, data: String): Pair<Int, ByteArray?> {
            synchronized(this) {
                c.logInfo(TAG, "sendSocket = $socket")
                StatisticReporter.reportTaskSendStart(false, taskId.toString())
                val readChannel = Channels.newChannel(socket.getInputStream())
                val writeChannel = Channels.newChannel(socket.getOutputStream())

                // 发送
                val textData = data.toByteArray()
                // The 8 extra bytes hold the two int headers.
                val buffer = ByteBuffer.allocate(textData.size + 8)
                buffer.putInt(taskId)  // 任务信息，请求任务
                buffer.putInt(textData.size)  // 内容长度
                buffer.put(textData)  // 内容
                buffer.flip()
                writeChannel.write(buffer)
                c.logInfo(TAG, "sendRequestInner write taskId = $taskId")

                // 读取
                val s = readBuffer(readChannel, 4).int
                // The inner read gets the payload length and the outer read gets the payload; a
                // length of 0 yields an empty array.
                val result = readBuffer(readChannel, readBuffer(readChannel, 4).int)
                StatisticReporter.reportTaskSendEnd(false, taskId.toString())
                return Pair(s, result.array())
            }
        }

    }
}
