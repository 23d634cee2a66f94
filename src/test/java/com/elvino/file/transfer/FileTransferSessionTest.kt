package com.elvino.file.transfer

import androidx.room.Room
import com.elvino.common.CommonUtils
import com.elvino.common.protocol.BtScanInfo
import com.elvino.common.protocol.ProtocolCodec
import com.elvino.common.protocol.ProtocolParser
import com.elvino.file.transfer.controller.TransferController2
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.TransferObject
import com.elvino.file.transfer.protocol.TransferTaskItem
import com.elvino.file.transfer.protocol.db.DatabaseHolder
import com.elvino.file.transfer.protocol.db.TransferObjectDatabase
import com.elvino.file.transfer.protocol.tcp.FileSocketManager
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.elvino.file.transfer.protocol.udp.model.CancelTaskParams
import com.elvino.file.transfer.protocol.utils.TransferUtils
import com.galrifen.base.utils.GsonUtils
import com.galrifen.bs.AppGlobals
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.DataInputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.random.Random

/**
 * J19 on 127.0.0.1: the program is the receiver (its file server on 40982, its receive loop), the test is the
 * sending phone, speaking the program's framing through TcpTransferManager.SocketConnection.
 */
@RunWith(RobolectricTestRunner::class)
class FileTransferSessionTest {
    private val loopback = byteArrayOf(127, 0, 0, 1)
    private val closeables = mutableListOf<AutoCloseable>()

    @After
    fun tearDown() {
        closeables.reversed().forEach { runCatching { it.close() } }
    }

    private fun profileJson(sid: String) = JSONObject().put("sid", sid).put("did", "$sid-dev")
        .put("username", sid).put("avatarType", 1).put("tranId", "tran-$sid").toString()

    private fun listen(port: Int) = ServerSocket().apply {
        reuseAddress = true
        bind(InetSocketAddress(port))
        soTimeout = 15000
        closeables.add(this)
    }

    private fun task(timestamp: Long, file: File) = TransferTaskItem().apply {
        fromSid = "phone-a"; fromDid = "phone-a-dev"; toSid = "me"; toDid = "me-dev"
        this.timestamp = timestamp
        totalSize = file.length()
        itemList[1].add(
            TransferObject("phone-a", "phone-a-dev", "me", "me-dev", file.absolutePath, null, file.name, 1,
                file.length(), 0L, 0, timestamp, "{}", 0, null)
        )
    }

    /** Reads the program's file request (op 1, length, TransferObject JSON). */
    private fun readRequest(input: DataInputStream): TransferObject {
        assertEquals(1, input.readInt())
        val body = ByteArray(input.readInt()).also { input.readFully(it) }
        return GsonUtils.fromJson(String(body), TransferObject::class.java)
    }

    private fun waitFor(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!check()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    @Test
    fun sessionReceivesFileWholeAndCancelsTask() {
        val app = RuntimeEnvironment.getApplication()
        CommonUtils.application = app
        AppGlobals.context = app
        // a phone with shared storage: the all-files-access check reads the first external dir
        ShadowEnvironment.addExternalDir("sdcard")
        shadowOf(app.packageManager).setPackagesForUid(android.os.Process.myUid(), app.packageName)
        DatabaseHolder.transferObjectDao = Room.inMemoryDatabaseBuilder(app, TransferObjectDatabase::class.java)
            .allowMainThreadQueries().build().transferObjectDao()
        val saveDir = File(app.cacheDir, "transfer")
        TransferController2.setSavePath(saveDir.absolutePath)
        UdpDiscovery.localProfileBytes = profileJson("me").toByteArray()

        // the receiver's QR text carries the address and port the sender connects to
        val qr = TransferController2.buildShareUrl("", BtScanInfo("AndroidShare_4f2a", "secret", "", 40982, "127.0.0.1"))
        val scanned = ProtocolParser.parse(qr)
        assertEquals("127.0.0.1", scanned.ip)
        assertEquals(40982, scanned.port)
        assertEquals("secret", scanned.password)

        // the program's file/command server, as the session start runs it
        val programServer = FileSocketManager.FileServerSocketThread()
        closeables.add(programServer)
        programServer.start()
        waitFor("the program's server") { programServer.serverSocket?.isBound == true }

        // the sending phone waits for the program's command connection on 40981, then says hello
        val commandServer = listen(40981)
        val hello = TcpTransferManager.sendRequestToAddress(loopback, -1, profileJson("phone-a"))
        assertEquals(200, hello.first)
        val commandSocket = commandServer.accept().also { closeables.add(it) }
        val peer = ProfileManager.findByKey("phone-a")
        assertNotNull(peer)
        assertArrayEquals(loopback, peer!!.address)

        // the phone now serves files on 40982 itself
        programServer.close()
        programServer.join(5000)
        val fileServer = listen(40982)
        val commands = TcpTransferManager.SocketConnection(null, commandSocket, false)

        // 1: a small file sent and received whole
        val content = Random(7).nextBytes(10_000)
        val source = File(app.cacheDir, "clip.mp4").apply { writeBytes(content) }
        val ts1 = System.currentTimeMillis()
        assertEquals(200, commands.exchange(1001, GsonUtils.toJson(task(ts1, source))).first)
        val received = FileTransferManager.getSendProfileViewModel().getTaskByTimestamp(ts1)!!.itemList[1][0]
        fileServer.accept().use { s ->
            val input = DataInputStream(s.getInputStream())
            val request = readRequest(input)
            assertEquals(source.absolutePath, request.fromPath)
            assertEquals(0L, request.currentSize)
            s.getOutputStream().write(content, request.currentSize.toInt(), content.size - request.currentSize.toInt())
            assertEquals(0, input.readInt()) // queue drained: the program ends the connection
        }
        waitFor("the received file") { received.state == 2 && File(received.toPath!!).exists() }
        assertTrue(received.toPath!!.startsWith(TransferUtils.getSavePath()))
        assertArrayEquals(content, File(received.toPath!!).readBytes())
        assertFalse(File(received.toPath + ".share").exists())

        // 2: a task cancelled by the sender while its file is half sent
        val big = File(app.cacheDir, "movie.mp4").apply { writeBytes(Random(8).nextBytes(200_000)) }
        val ts2 = ts1 + 1
        assertEquals(200, commands.exchange(1001, GsonUtils.toJson(task(ts2, big))).first)
        val cancelled = FileTransferManager.getSendProfileViewModel().getTaskByTimestamp(ts2)!!.itemList[1][0]
        fileServer.accept().use { s ->
            readRequest(DataInputStream(s.getInputStream()))
            s.getOutputStream().write(big.readBytes(), 0, 50_000)
            waitFor("the first bytes") { cancelled.currentSize > 0 }
            assertEquals(200, commands.exchange(1002, GsonUtils.toJson(CancelTaskParams(ts2, null))).first)
            s.soTimeout = 15000
            assertEquals(-1, runCatching { s.getInputStream().read() }.getOrDefault(-1)) // the receiver drops it
        }
        waitFor("the receive loop to stop") { peer.connection == null }
        assertEquals(3, cancelled.state)
        assertTrue(cancelled.currentSize < big.length())
        assertFalse(File(cancelled.toPath!!).exists())
    }

    @Test
    fun connectCodeRoundTripsAndRejectsBadPort() {
        val password = "pässw0rd/+?"
        val encoded = ProtocolCodec.encodePassword(password)
        assertFalse(encoded.contains('+') || encoded.contains('/') || encoded.contains('='))
        assertEquals(password, String(BtScanInfo.decodePassword(encoded), Charsets.UTF_8))

        // a Bluetooth device name carries the same fields
        val info = BtScanInfo("AndroidShare_77", "pw", "Ann", 40982, "192.168.43.1")
        val back = BtScanInfo("Phone S" + info.toPayload())
        assertEquals(listOf("AndroidShare_77", "pw", "Ann", "40982", "192.168.43.1"),
            listOf(back.sid, back.password, back.userName, back.port.toString(), back.ip))

        try {
            ProtocolParser.parse("http://transfer.example/?sid=AndroidShare_1&ps=&ip=127.0.0.1&pi=port")
            throw AssertionError("a non-numeric port must not parse")
        } catch (expected: NumberFormatException) {
        }
    }
}
