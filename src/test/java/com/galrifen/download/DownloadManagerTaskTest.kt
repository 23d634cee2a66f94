package com.galrifen.download

import android.os.Looper
import android.view.View
import android.widget.EditText
import com.galrifen.dl.publish.DownloadManager2
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.ui.activities.AppStart
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo
import com.galrifen.player.ui.activities.ShadowPrimaryStorage
import com.galrifen.player.ui.dialog.AddTaskDialog
import com.galrifen.player.ui.fragment.DownloadsAddressFragment
import com.galrifen.player.ui.fragment.DownloadsFragment
import com.sun.net.httpserver.HttpServer
import com.veltetor.videoplaymd.R
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** J14: home tool bar → Downloads → add: a link typed on the address page is checked, added and downloaded from a local server to its file. */
@RunWith(RobolectricTestRunner::class)
@Config(application = QuantumApplication::class, shadows = [ShadowHiddenApiBypass::class, ShadowNamedNetworkInfo::class, ShadowPrimaryStorage::class])
class DownloadManagerTaskTest {
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        System.clearProperty("api.host")
    }

    private fun waitFor(seconds: Long, done: () -> Boolean) {
        val main = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + seconds * 1000
        while (!done() && System.currentTimeMillis() < deadline) {
            main.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun linkTypedInDownloadManagerIsDownloadedToItsFile() {
        val body = ByteArray(300_000) { (it % 241 + 7).toByte() }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/api/app-api/com/check_link/url") { ex ->
                val ok = "{\"status\":1}".toByteArray()
                ex.sendResponseHeaders(200, ok.size.toLong())
                ex.responseBody.use { it.write(ok) }
            }
            createContext("/files/song.mp3") { ex ->
                val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toLongOrNull() ?: 0L
                ex.responseHeaders.add("Content-Type", "audio/mpeg")
                ex.responseHeaders.add("Accept-Ranges", "bytes")
                if (from > 0) ex.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
                ex.sendResponseHeaders(if (from > 0) 206 else 200, body.size - from)
                ex.responseBody.use { it.write(body, from.toInt(), (body.size - from).toInt()) }
            }
            start()
        }
        val url = "http://127.0.0.1:${server!!.address.port}/files/song.mp3"
        System.setProperty("api.host", "http://127.0.0.1:${server!!.address.port}")

        val main = AppStart.home()
        AppStart.mainFragment(main).requireView().findViewById<View>(R.id.p8).performClick()
        waitFor(5) { AppStart.current(main) is DownloadsFragment }
        (AppStart.current(main) as DownloadsFragment).toolBar.getRightContainer().getChildAt(2).performClick()
        waitFor(5) { AppStart.current(main) is DownloadsAddressFragment }
        val address = AppStart.current(main) as DownloadsAddressFragment
        address.requireView().findViewById<EditText>(R.id.jf).setText(url)
        address.requireView().findViewById<View>(R.id.t4).performClick()

        waitFor(30) { ShadowDialog.getLatestDialog() is AddTaskDialog }
        val dialog = ShadowDialog.getLatestDialog() as AddTaskDialog
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's double-click guard
        dialog.findViewById<View>(R.id.t6).performClick()
        waitFor(30) { DownloadManager2.getTasks().any { it.url.url == url && it.state in setOf("SUCCESS", "ERROR") } }

        val task = DownloadManager2.getTasks().first { it.url.url == url }
        assertEquals("SUCCESS", task.state)
        assertEquals("song.mp3", task.fileName)
        assertArrayEquals(body, File(task.fileDir, task.fileName).readBytes())
    }
}
