package com.elvino.file.transfer

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.transfer.TransferReceiveFragment
import com.galrifen.player.transfer.TransferSessionFragment
import com.galrifen.player.ui.activities.AppStart
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass
import com.galrifen.player.ui.activities.ShadowLocalOnlyHotspot
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo
import com.galrifen.player.ui.activities.ShadowPrimaryStorage
import com.galrifen.player.ui.fragment.Taps
import com.galrifen.player.video.VideoJobs
import com.veltetor.videoplaymd.R
import com.elvino.common.protocol.BtScanInfo
import com.elvino.common.protocol.ProtocolCodec
import com.elvino.common.protocol.ProtocolParser
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.FileTransferManager
import com.elvino.file.transfer.protocol.TransferObject
import com.elvino.file.transfer.protocol.TransferTaskItem
import com.elvino.file.transfer.protocol.tcp.FileSocketManager
import com.elvino.file.transfer.protocol.tcp.TcpTransferManager
import com.elvino.file.transfer.protocol.udp.UdpDiscovery
import com.elvino.file.transfer.protocol.udp.model.CancelTaskParams
import com.elvino.file.transfer.protocol.utils.TransferUtils
import com.galrifen.base.utils.GsonUtils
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.DataInputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.random.Random

/**
 * On 127.0.0.1: from the launcher, Me -> Transfer: Send with nothing picked can't send, nor with a video picked and unpicked;
 * Receive starts the hotspot and shows
 * its code; the program is the receiver
 * (its file server on 40982, its receive loop), the test is the sending phone that scans the code and speaks the program's framing
 * through TcpTransferManager.SocketConnection.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = QuantumApplication::class, shadows = [ShadowHiddenApiBypass::class, ShadowNamedNetworkInfo::class,
    ShadowPrimaryStorage::class, ShadowLocalOnlyHotspot::class])
class FileTransferSessionTest {
    private val loopback = byteArrayOf(127, 0, 0, 1)
    private val closeables = mutableListOf<AutoCloseable>()

    @After
    fun tearDown() {
        closeables.reversed().forEach { runCatching { it.close() } }
    }

    private fun profileJson(sid: String) = JSONObject().put("sid", sid).put("did", "$sid-dev")
        .put("username", sid).put("avatarType", 1).put("tranId", "tran-$sid").toString()

    /** Binds [port] once the program's server there lets it go (a closed socket is freed as its accepting thread leaves). */
    private fun listen(port: Int): ServerSocket {
        var socket: ServerSocket? = null
        waitFor("port $port") {
            socket = runCatching { ServerSocket().apply { reuseAddress = true; bind(InetSocketAddress(port)) } }.getOrNull()
            socket != null
        }
        return socket!!.apply { soTimeout = 15000; closeables.add(this) }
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

    /** The sending phone scans the code as its scan view does: ZXing over the picture's luminance. */
    private fun scan(qr: Bitmap): String {
        val luminance = ByteArray(qr.width * qr.height) { (qr.getPixel(it % qr.width, it / qr.width) and 0xff).toByte() }
        return ReflectionHelpers.callInstanceMethod(ZXingView(RuntimeEnvironment.getApplication(), null), "processData",
            ClassParameter.from(ByteArray::class.java, luminance), ClassParameter.from(Int::class.javaPrimitiveType, qr.width),
            ClassParameter.from(Int::class.javaPrimitiveType, qr.height))
    }

    private fun find(fm: FragmentManager, type: Class<*>): Fragment? = fm.fragments.firstNotNullOfOrNull {
        if (type.isInstance(it)) it else find(it.childFragmentManager, type)
    }

    private fun textView(v: View, text: String): TextView? = when {
        v is TextView && v.text.toString() == text -> v
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { textView(v.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun receiveShowsQrAndAFileArrivesWhole() {
        val app = RuntimeEnvironment.getApplication()
        // the receive checklist as a user completes it: location granted, location and Bluetooth on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        // a video on the phone's storage, for the send list
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val storageState = Environment.getExternalStorageState()
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        VideoJobs.mp4(File(VideoJobs.appFolder(), "pick.mp4"), 1)
        val main = AppStart.home()
        // Me -> Transfer -> Receive: the hotspot starts and the code shows
        AppStart.mainFragment(main).requireView().findViewById<ViewGroup>(R.id.sr).getChildAt(3).performClick()
        AppStart.idle()
        main.findViewById<View>(R.id.amk).performClick()
        AppStart.idle()
        // Send with nothing picked: the send bar is off, so a tap sends nothing; back to the transfer page
        main.findViewById<View>(R.id.ivSend).performClick()
        AppStart.idle()
        assertFalse(main.findViewById<View>(R.id.al6).isEnabled)
        // the video picked, then unpicked: the send bar is off again and its row unchecked
        val root = main.window.decorView
        var name: String? = null
        VideoJobs.await("the video listed") { VideoJobs.shown(root, "pick").also { name = it } != null }
        Taps.text(root, name!!)
        assertTrue(main.findViewById<View>(R.id.al6).isEnabled)
        Taps.text(root, name!!)
        assertFalse(main.findViewById<View>(R.id.al6).isEnabled)
        VideoJobs.shown(root, "pick")
        val row = textView(root, name!!)!!.parent.parent as View
        assertFalse("the unpicked video still shows as picked", row.findViewById<CompoundButton>(R.id.ej).isChecked)
        // the host's storage reports no free space when mounted, so the receive below runs as before
        ShadowEnvironment.setExternalStorageState(storageState)
        main.onBackPressed()
        AppStart.idle()
        main.findViewById<View>(R.id.ivReceive).performClick()
        AppStart.idle()
        assertNotNull(AppStart.current(main).childFragmentManager.fragments.toString(),
            find(main.supportFragmentManager, TransferReceiveFragment::class.java))
        val qr = (main.findViewById<ImageView>(R.id.ivQRCode).drawable as BitmapDrawable).bitmap
        val scanned = ProtocolParser.parse(scan(qr))
        assertEquals(ShadowLocalOnlyHotspot.SSID, scanned.sid)
        assertEquals(ShadowLocalOnlyHotspot.PASSWORD, scanned.password)

        // the program's own servers keep running after the session start; on this one host the phone needs 40981 itself, so the
        // program's command server (no part of this exchange) makes way
        waitFor("the program's servers") { FileSocketManager.activeThreads.size == 2 }
        val (programServer, programCommands) = FileSocketManager.activeThreads.toList()
        programServer as FileSocketManager.FileServerSocketThread
        programCommands as FileSocketManager.CommandServerSocketThread
        waitFor("the servers bound") { programServer.serverSocket?.isBound == true && programCommands.serverSocket?.isBound == true }
        programCommands.close()

        // the sending phone waits for the program's command connection on 40981, then says hello
        val commandServer = listen(40981)
        val hello = TcpTransferManager.sendRequestToAddress(loopback, -1, profileJson("phone-a"))
        assertEquals(200, hello.first)
        val commandSocket = commandServer.accept().also { closeables.add(it) }
        val peer = ProfileManager.findByKey("phone-a")
        assertNotNull(peer)
        assertArrayEquals(loopback, peer!!.address)
        AppStart.idle()
        assertNotNull(find(main.supportFragmentManager, TransferSessionFragment::class.java))

        // the phone now serves files on 40982 itself
        programServer.close()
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

        // 1b: an empty file: nothing is requested, and it arrives as an empty file
        val empty = File(app.cacheDir, "empty.mp4").apply { writeBytes(ByteArray(0)) }
        val tsEmpty = ts1 + 2
        assertEquals(200, commands.exchange(1001, GsonUtils.toJson(task(tsEmpty, empty))).first)
        val receivedEmpty = FileTransferManager.getSendProfileViewModel().getTaskByTimestamp(tsEmpty)!!.itemList[1][0]
        fileServer.accept().use { s -> assertEquals(0, DataInputStream(s.getInputStream()).readInt()) }
        waitFor("the empty file") { receivedEmpty.state == 2 && File(receivedEmpty.toPath!!).exists() }
        assertEquals(0L, File(receivedEmpty.toPath!!).length())
        assertFalse(File(receivedEmpty.toPath + ".share").exists())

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

        // the connect code: a password round-trips in URL-safe form, a Bluetooth name carries the same fields, a bad port is refused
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
