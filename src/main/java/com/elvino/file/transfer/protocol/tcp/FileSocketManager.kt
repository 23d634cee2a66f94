/*
 * Runs the TCP listeners for the transfer protocol and the thread pool that serves accepted
 * connections. FileServerSocketThread accepts on port 40982 and hands each socket to
 * startSocketThread, which sets its options and runs a CommandReceiveThread on the cached pool
 * while tracking it in activeThreads. CommandServerSocketThread accepts on port 40981, keeps only
 * connections whose remote IP matches a known profile, and binds them to TcpTransferManager. Both
 * accept loops run until accept throws, which close() brings about by closing the server socket
 * from another thread.
 */
package com.elvino.file.transfer.protocol.tcp

import com.didiglobal.booster.instrument.c
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.TransferObject
import com.elvino.file.transfer.protocol.thread.CloseableThread
import com.elvino.file.transfer.protocol.thread.CommandReceiveThread
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.ThreadPoolExecutor

object FileSocketManager {
    class FileServerSocketThread : CloseableThread() {
        /**
         * Assigned only in run, so a close() before that finds null and does nothing.
         */
        var serverSocket: ServerSocket? = null
        override fun close() {
            c.logInfo("FileSocketManager", "CRServerSocketThread close")
            serverSocket?.close()
        }

        override fun run() {
            try {
                serverSocket = ServerSocket()
                // Set before bind so the port can be bound again while an earlier connection on it
                // is still in TIME_WAIT.
                serverSocket?.reuseAddress = true
                serverSocket?.bind(InetSocketAddress(40982))
                while (true) {
                    val acceptSocket = serverSocket?.accept()
                    FileSocketManager.startSocketThread(acceptSocket!!)
                }
            } catch (e: Exception) {
                c.logInfo("FileSocketManager", "socket exception")
                serverSocket?.close()
                e.printStackTrace()
            }
        }

    }


    class CommandServerSocketThread : CloseableThread() {
        val threadName = "CSServerSocketThread"
        var serverSocket: ServerSocket? = null
        override fun close() {
            serverSocket?.close()
        }

        override fun run() {
            try {
                serverSocket = ServerSocket()
                serverSocket!!.reuseAddress = true
                serverSocket?.bind(InetSocketAddress(40981))
                while (true) {
                    val acceptSocket = serverSocket?.accept()
                    val remoteSocket = acceptSocket!!.remoteSocketAddress as  InetSocketAddress
                    // Raw IPv4 or IPv6 bytes of the peer, passed to ProfileManager to find the
                    // matching profile.
                    val address = remoteSocket.address.address
                    val userProfile = ProfileManager.findBySocketAddress(address)
                    c.logInfo(threadName,"sendCommandSocket accept........")
                    if (userProfile != null) {
                        // The accepted socket is wrapped with its profile and handed to
                        // TcpTransferManager; this loop does not close it afterwards.
                        TcpTransferManager.bindSocket(
                            userProfile, TcpTransferManager.SocketConnection(
                                userProfile,
                                acceptSocket,
                                true
                            )
                        )
                    } else {
                        // Connections from addresses without a known profile are closed at once.
                        acceptSocket.close()
                    }

                }
            } catch (e: Exception) {
                serverSocket?.close()
                e.printStackTrace()
            }
        }
    }

    var transferCallback: ((TransferObject, Int, Long, Boolean) -> Any)? = null
    var completionCallback: ((TransferObject) -> Any)? = null
    /**
     * Cached pool: worker threads are created on demand and reused when idle, one per running
     * receive thread.
     */
    val threadPool: ThreadPoolExecutor =
        Executors.newCachedThreadPool() as ThreadPoolExecutor
    /**
     * A synchronizedList locks on itself, so the synchronized block in startSocketThread holds the
     * same monitor as the list's own operations.
     */
    val activeThreads: MutableList<CloseableThread> =
        Collections.synchronizedList(ArrayList<CloseableThread>())

    fun sendHeartbeat(userProfile: UserProfile) {
        // 100002 is the heartbeat command code
        TcpTransferManager.sendRequest(userProfile, 100002, "heartbeat", null)
    }

    fun startSocketThread(socket: Socket) {
        socket.tcpNoDelay = true
        socket.keepAlive = true
        // Blocking reads on this socket give up after 15 s with a SocketTimeoutException.
        socket.soTimeout = 15000
        socket.reuseAddress = true
        val thread = CommandReceiveThread(socket)
        // Adding before executing, under the list lock, means a receive thread is already in
        // activeThreads by the time it starts.
        synchronized(activeThreads) {
            activeThreads.add(thread)
            threadPool.execute(thread)
        }
    }


}
