/*
 * Serves one accepted TCP connection, reading framed commands in a loop until the peer sends op 0,
 * the stream ends or a read fails. Each frame starts with a 4-byte op; op 1 carries a JSON
 * TransferObject and is answered by streaming that file's bytes from the requested offset over the
 * same socket. Every other op carries a length-prefixed payload that is passed to
 * FileTransferManager, UdpDiscovery or ThumbnailRepository, and most are answered with a fixed
 * 12-byte ack frame. The last op-1 transfer object is kept across iterations so that, after the
 * loop ends for any reason, its final state can be stored through the DAO and reported through
 * FileSocketManager.transferCallback before the socket is closed.
 */
package com.elvino.file.transfer.protocol.thread

import android.util.Log
import android.widget.Toast
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.GsonUtils
import com.elvino.common.CommonUtils
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.ThumbnailRepository
import com.elvino.file.transfer.protocol.TransferObject
import com.elvino.file.transfer.protocol.db.DatabaseHolder
import com.elvino.file.transfer.protocol.db.TransferObjectDaoImpl
import com.elvino.file.transfer.protocol.statistic.StatisticReporter
import com.elvino.file.transfer.protocol.tcp.FileSocketManager
import com.elvino.file.transfer.protocol.tcp.SocketCloseException
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.elvino.file.transfer.protocol.udp.model.CancelTaskParams
import com.elvino.file.transfer.protocol.udp.model.ResendTaskParams
import com.elvino.file.transfer.protocol.udp.model.Thumbnail
import com.elvino.file.transfer.protocol.udp.model.ThumbnailTaskParams
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.net.InetSocketAddress
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.channels.Channels
import java.nio.channels.ClosedByInterruptException
import java.nio.channels.ReadableByteChannel
import java.nio.channels.WritableByteChannel

class CommandReceiveThread(commandReceiveSocket: Socket) : CloseableThread() {

    /**
     * The accepted connection; run reads and writes it, and close() closes it so a read blocked in
     * run fails and the loop ends through the exception handlers.
     */
    var socket = commandReceiveSocket

    val tag = "CommandReceiveThread"

    /**
     * Reads exactly len bytes or throws SocketCloseException when the channel reports end of
     * stream. It returns a flipped buffer positioned at 0 with limit len. A negative len, such as
     * a corrupt length prefix, is rejected before anything is allocated, and len 0 returns an
     * empty buffer without reading.
     */
    fun ReadableByteChannel.readFully(len: Int): ByteBuffer {
        if (len < 0) throw IOException("Invalid length: $len")
        // grow the buffer as data arrives instead of reserving the announced size up front
        var headerBuf = ByteBuffer.allocate(minOf(len, 64 * 1024))
        var size: Int
        while (headerBuf.position() < len) {
            if (!headerBuf.hasRemaining()) {
                // Capacity doubles but never passes len, so the backing array ends exactly len
                // bytes long and callers can use array() directly. For len 200000 the capacity
                // goes 65536, 131072, 200000; the Long math keeps the doubling from overflowing
                // Int.
                val grown = ByteBuffer.allocate(minOf(len.toLong(), headerBuf.capacity() * 2L).toInt())
                headerBuf.flip()
                grown.put(headerBuf)
                headerBuf = grown
            }
            size = read(headerBuf)
            if (size == -1) throw SocketCloseException()
        }
        headerBuf.flip()
        return headerBuf
    }

    /**
     * Writes the 12-byte reply used by most ops: the int 200, a length of 4, then the int 1.
     * ByteBuffer's default order makes all three big-endian.
     */
    fun WritableByteChannel.writeAck() {
        val buffer = ByteBuffer.allocate(12)
        buffer.putInt(200)
        buffer.putInt(4)
        buffer.putInt(1)
        buffer.flip()
        write(buffer)
    }

    override fun close() {
        socket.close()
    }

    override fun run() {
        StatisticReporter.reportTcpConnectionReceive()
        val executor = DatabaseHolder.transferObjectDao
        val inChannel = Channels.newChannel(socket.getInputStream())
        val outChannel = Channels.newChannel(socket.getOutputStream())
        val remoteSocketAddress = socket.remoteSocketAddress as InetSocketAddress
        // Kept outside the try so the exception handlers can report which op was being processed;
        // it stays -1 if the first read fails.
        var op = -1
        var thrown: Throwable? = null
        // Holds the most recent op-1 object; the cleanup after the loop uses it. The 1004 branch
        // declares its own local of the same name, which this one does not see.
        var transferObject : TransferObject? = null
        try {
            try {
                loop@ while (true) {
                    // Set again on every command, so a peer idle for more than 15 seconds between
                    // frames makes the read throw a timeout, which is an IOException and ends the
                    // loop.
                    socket.setSoTimeout(1000 * 15)
                    op = inChannel.readFully(4).int
                    StatisticReporter.reportTaskReceive(op.toString())
                    c.logInfo(tag, "receiver op = $op")
                    if (op == 0) {
                        c.logInfo(tag, "receive close")
                        socket.close()
                        break@loop
                    }
                    // Op 1 answers a file request by streaming raw file bytes with no ack frame. A
                    // request whose object is not found in sendProfileViewModel is skipped with no
                    // reply.
                    if (op == 1) {
                        val headerBuf = inChannel.readFully(4)
                        val contentLength = headerBuf.int
                        val contentBuf = inChannel.readFully(contentLength).array()
                        val jsonString = String(contentBuf)
                        val copiedTransferObject = GsonUtils.fromJson(jsonString, TransferObject::class.java)
                        transferObject = FileTransferManager.sendProfileViewModel.getTransferObject(copiedTransferObject.fromSid, copiedTransferObject.toSid, copiedTransferObject.fromPath, copiedTransferObject.timestamp)
                        if (null == transferObject) {
                            continue
                        }
                        // Copies the fields the peer reports onto the local object, so the offset
                        // to resume from and the state come from the remote side.
                        transferObject.toPath = copiedTransferObject.toPath
                        transferObject.currentSize = copiedTransferObject.currentSize
                        transferObject.state = copiedTransferObject.state
                        transferObject.errType = copiedTransferObject.errType
                        transferObject.errMsg = copiedTransferObject.errMsg
                        // When the peer reports state 4, no bytes are sent. The
                        // transfer_not_enough_space extras are applied, and the completion
                        // callback fires instead.
                        if (transferObject.state == 4) {
                            val extrasMap = mutableMapOf(
                                "orderid" to UdpDiscovery.localUsername,
                                "source_path" to UdpDiscovery.running.toString(),
                            )
                            TransferFacade.delegate?.applyExtras("transfer_not_enough_space", extrasMap)
                            FileSocketManager.completionCallback?.invoke(transferObject)
                        } else {
                            // Opening fails with an IOException if fromPath no longer exists,
                            // which ends the whole connection loop.
                            val file = RandomAccessFile(File(transferObject.fromPath), "r")
                            try {
                            val inFileChannel = file.channel
                            Log.e(tag, "file zise: ${file.length()} currentSize = ${transferObject.currentSize}")
                            // Resumes from the offset the peer already holds. For example,
                            // currentSize 2500 skips the first 2500 bytes of the file.
                            inFileChannel.position(transferObject.currentSize)
                            val proBuf = ByteBuffer.allocate(4196)
                            var read: Int = -1;
                            var progress = 0
                            var lastProgress = 0
                            synchronized(executor) {
                                // id is cleared, then replaced by the value insert returns.
                                // Locking on the DAO object keeps this step from interleaving with
                                // other code that synchronizes on the same object.
                                transferObject.id = 0
                                transferObject.id = (executor as TransferObjectDaoImpl).insert(transferObject)
                            }
                            // Integer percent of fileSize; an empty file counts as 100 so nothing
                            // is divided by zero. Example: 2500 of 10000 bytes gives 25.
                            progress = if (transferObject.fileSize == 0L) {
                                100
                            } else {
                                (transferObject.currentSize * 100 / transferObject.fileSize).toInt()
                            }
                            // The first callback passes the full resumed size; the ones inside the
                            // loop pass only the bytes of each chunk.
                            FileSocketManager.transferCallback?.invoke(transferObject, progress, transferObject.currentSize, true)
                            lastProgress = progress
                            // Each pass reads up to the buffer size from the file and sends that
                            // chunk to the peer. The loop stops when the file channel returns -1
                            // at end of file.
                            while (inFileChannel.read(proBuf).also { read = it } != -1) {
                                proBuf.flip()
                                transferObject.currentSize += read
                                progress = if (transferObject.fileSize == 0L) {
                                    100
                                } else {
                                    (transferObject.currentSize * 100 / transferObject.fileSize).toInt()
                                }
                                // The last argument is true only when the integer percent changed.
                                // In a 1,000,000-byte file, most chunks of about 4 KB leave the
                                // percent unchanged and pass false.
                                FileSocketManager.transferCallback?.invoke(
                                    transferObject,
                                    progress,
                                    read.toLong(),
                                    lastProgress != progress
                                )
                                outChannel.write(proBuf)
                                proBuf.clear()
                                lastProgress = progress
                            }
                            // Reached only after the whole remainder was written. The object is
                            // stored with state 2 and a finish time before the completion callback
                            // fires.
                            transferObject.state = 2
                            transferObject.finishTime = System.currentTimeMillis()
                            (executor as TransferObjectDaoImpl).update(transferObject)
                            FileSocketManager.completionCallback?.invoke(transferObject)
                            } finally {
                                file.close()
                            }
                        }
                    } else {
                        // All non-zero ops other than 1 share this framing: a 4-byte length, then
                        // that many payload bytes. The payload is read in full even for ops the
                        // when does not recognise, so the stream stays aligned.
                        val headerBuf = inChannel.readFully(4)
                        val contentLength = headerBuf.int
                        val contentBuf = inChannel.readFully(contentLength).array()
                        when (op) {
                            // send file request
                            1001 -> {
                                c.logInfo(tag, "receiver op = TASK_ID_SEND_FILE")
                                FileTransferManager.handleReceiveSendFileRequest(
                                    remoteSocketAddress.address.address,
                                    contentBuf
                                )
                                outChannel.writeAck()
                                c.logInfo(tag, "write op = TASK_ID_SEND_FILE")
                            }
                            // cancel request
                            1002 -> {
                                val json = String(contentBuf)
                                val params =
                                    GsonUtils.fromJson(json, CancelTaskParams::class.java)
                                FileTransferManager.onCancelTaskReceived(params)
                                // The reply is reported here because continue@loop skips the
                                // shared report at the end of the when.
                                StatisticReporter.reportTaskReply(op.toString())
                                outChannel.writeAck()
                                continue@loop
                            }
                            // resend request
                            1003 -> {
                                val json = String(contentBuf)
                                val params =
                                    GsonUtils.fromJson(json, ResendTaskParams::class.java)
                                FileTransferManager.resendTransferObject(params.transferObject, false)
                                outChannel.writeAck()
                            }
                            // remote disconnect
                            1005 -> {
                                // Looks up the peer by its IP bytes; an unknown peer is still
                                // acked, but nothing is disconnected.
                                val profile = ProfileManager.findBySocketAddress(remoteSocketAddress.address.address)
                                if (null != profile) {
                                    FileTransferManager.handleReceiveDisconnect(profile)
                                    FileTransferManager.disconnectByRemote("receive_disconnect_task", profile)
                                }
                                outChannel.writeAck()
                            }
                            // state sync of a transfer
                            1006 -> {
                                val json = String(contentBuf)
                                val to = GsonUtils.fromJson(json, TransferObject::class.java)
                                // Fields are copied only if a matching local object exists; the
                                // toast is posted on the main thread in every case, even when no
                                // match is found.
                                val copiedTransferObject = FileTransferManager.sendProfileViewModel.getTransferObject(to.fromSid, to.toSid, to.fromPath, to.timestamp)
                                copiedTransferObject?.toPath = to.toPath
                                copiedTransferObject?.currentSize = to.currentSize
                                copiedTransferObject?.state = to.state
                                copiedTransferObject?.errType = to.errType
                                copiedTransferObject?.errMsg = to.errMsg
                                GlobalScope.launch(Dispatchers.Main) {
                                    Toast.makeText(CommonUtils.getApplication(), CommonUtils.getString(R.string.aa9), Toast.LENGTH_SHORT).show()
                                }
                                // For a matched state of 4, the peer gets no ack, and
                                // continue@loop also skips the reply report.
                                if (copiedTransferObject != null && copiedTransferObject.state == 4) {
                                    val extrasMap = mutableMapOf(
                                        "orderid" to UdpDiscovery.localUsername,
                                        "source_path" to UdpDiscovery.running.toString(),
                                    )
                                    TransferFacade.delegate?.applyExtras("transfer_not_enough_space", extrasMap)
                                    FileSocketManager.completionCallback?.invoke(copiedTransferObject)
                                    continue@loop
                                } else {
                                    outChannel.writeAck()
                                }
                            }
                            100002 -> {
                                outChannel.writeAck()
                            }
                            -2 -> {
                                UdpDiscovery.handleServerHello("tcp", ByteBuffer.wrap(contentBuf), remoteSocketAddress.address.address)
                                outChannel.writeAck()
                            }
                            -1 -> {
                                UdpDiscovery.handleClientHello("tcp", ByteBuffer.wrap(contentBuf), remoteSocketAddress.address.address)
                                outChannel.writeAck()
                            }
                            // thumbnail request
                            1004 -> {
                                val json = String(contentBuf)
                                val params = GsonUtils.fromJson(json, ThumbnailTaskParams::class.java)
                                // Looks in sendProfileViewModel first, then falls back to the last
                                // element of the DAO's route query. If both fail, the thumbnail
                                // field is null, and a reply is still sent.
                                var transferObject = FileTransferManager.sendProfileViewModel.getTransferObject(params.fromUser, params.toUser, params.fromPath, params.timestamp)
                                if (transferObject == null) {
                                    // fall back to the latest stored record of this file
                                    val list = (FileTransferManager.transferObjectDao as TransferObjectDaoImpl)
                                        .findByRoute(params.fromUser, params.toUser, params.fromPath, params.displayName)
                                    if (list.isNotEmpty()) {
                                        transferObject = list[list.size - 1]
                                    }
                                }
                                val thumbnail: ByteArray? = if (transferObject != null) {
                                    ThumbnailRepository.createThumbnail(transferObject)
                                } else {
                                    null
                                }
                                val result = GsonUtils.toJson(Thumbnail(params.fromUser, params.toUser, params.fromPath, params.displayName, params.timestamp, thumbnail))
                                val resultBytes = result.toByteArray()
                                // Reply frame: the int 200, the JSON length, then the JSON bytes.
                                // The buffer is sized 8 plus the JSON length so the frame fits
                                // exactly.
                                val buf = ByteBuffer.allocate(4 + 4 + resultBytes.size)
                                buf.putInt(200)
                                buf.putInt(resultBytes.size)
                                buf.put(resultBytes)
                                buf.flip()
                                outChannel.write(buf)
                            }
                            else -> {
                                // Unknown ops get the same 12-byte shape as the ack, but with 2 as
                                // the first int instead of 200.
                                val buf = ByteBuffer.allocate(12)
                                buf.putInt(2)
                                buf.putInt(4)
                                buf.putInt(1)
                                buf.flip()
                                outChannel.write(buf)
                            }
                        }
                        StatisticReporter.reportTaskReply(op.toString())
                    }
                }
            } catch (e: ClosedByInterruptException) {
                val msg = e.message ?: e.javaClass.simpleName
                StatisticReporter.reportTaskReceiveException(op.toString(), msg)
                e.printStackTrace()
            } catch (e: SocketCloseException) {
                val msg = e.message ?: e.javaClass.simpleName
                StatisticReporter.reportTaskReceiveException(op.toString(), msg)
                TcpTransferManager.releaseCurrent()
                e.printStackTrace()
            } catch (e: IOException) {
                val msg = e.message ?: e.javaClass.simpleName
                StatisticReporter.reportTaskReceiveException(op.toString(), msg)
                e.printStackTrace()
            }
        } catch (e: Throwable) {
            thrown = e
        }
        if (null != transferObject) {
            // A transfer that stopped short of fileSize is marked state 4 unless it already has
            // state 3. A fully sent object keeps its state 2.
            if (transferObject.currentSize != transferObject.fileSize && transferObject.state != 3){
                transferObject.state = 4
            }
        }

        if (null != transferObject) {
            (executor as TransferObjectDaoImpl).update(transferObject)
            // Every stored transfer object is reported with progress 0 and its final byte count,
            // whether or not it completed.
            FileSocketManager.transferCallback?.invoke(transferObject, 0, transferObject.currentSize, true)
        }
        socket.close()

        // Rethrown only after the socket is closed, so the error still reaches whoever runs the
        // thread.
        if (null != thrown) throw thrown
    }

}
