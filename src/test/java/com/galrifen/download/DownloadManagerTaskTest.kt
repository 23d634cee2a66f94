package com.galrifen.download

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.galrifen.dl.cache.CacheManager
import com.galrifen.dl.cache.CacheSpan
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.ui.activities.AppStart
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo
import com.galrifen.player.ui.activities.ShadowPrimaryStorage
import com.galrifen.player.ui.dialog.AddTaskDialog
import com.galrifen.player.ui.fragment.DownloadsAddressFragment
import com.galrifen.player.ui.fragment.DownloadsFragment
import com.google.android.exoplayer2.ext.ffmpeg.convert.FFmpegHandler
import com.sun.net.httpserver.HttpServer
import com.veltetor.videoplaymd.R
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * Home tool bar → Downloads → add: links typed on the address page are checked, added and downloaded from a local server: a
 * plain file to its file, an HLS playlist of two segments merged into one mp4; a link the server does not have is refused.
 */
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

    private fun serve(path: String, type: String, body: ByteArray) = server!!.createContext(path) { ex ->
        val from = ex.requestHeaders.getFirst("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toLongOrNull() ?: 0L
        ex.responseHeaders.add("Content-Type", type)
        ex.responseHeaders.add("Accept-Ranges", "bytes")
        if (from > 0) ex.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
        ex.sendResponseHeaders(if (from > 0) 206 else 200, body.size - from)
        ex.responseBody.use { it.write(body, from.toInt(), (body.size - from).toInt()) }
    }

    /** One second of MPEG-TS video made with the served ffmpeg program. */
    private fun segment(file: File): ByteArray {
        file.parentFile!!.mkdirs()
        val code = FFmpegHandler.getInstance().execute(arrayOf("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=10",
            "-c:v", "mpeg4", "-f", "mpegts", file.path), 0, null)
        assertEquals(0, code)
        return file.readBytes()
    }

    @Test
    fun linksTypedInDownloadManagerAreDownloadedToTheirFiles() {
        val body = ByteArray(300_000) { (it % 241 + 7).toByte() }
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        serve("/api/app-api/com/check_link/url", "application/json", "{\"status\":1}".toByteArray())
        serve("/files/song.mp3", "audio/mpeg", body)
        val tmp = Files.createTempDirectory("hls").toFile()
        serve("/hls/s0.ts", "video/mp2t", segment(File(tmp, "s0.ts")))
        serve("/hls/s1.ts", "video/mp2t", segment(File(tmp, "s1.ts")))
        serve("/hls/clip.m3u8", "application/vnd.apple.mpegurl",
            "#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1.0,\ns0.ts\n#EXTINF:1.0,\ns1.ts\n#EXT-X-ENDLIST\n".toByteArray())
        val busy = AtomicBoolean()
        val hits = AtomicInteger()
        server!!.createContext("/files/busy.mp3") { ex ->
            hits.incrementAndGet()
            val code = if (busy.get()) 503 else 200
            ex.responseHeaders.add("Content-Type", "audio/mpeg")
            ex.sendResponseHeaders(code, if (code == 200) 3L else -1L)
            ex.responseBody.use { if (code == 200) it.write(byteArrayOf(1, 2, 3)) }
        }
        server!!.start()
        val base = "http://127.0.0.1:${server!!.address.port}"
        System.setProperty("api.host", base)

        val main = AppStart.home()
        AppStart.mainFragment(main).requireView().findViewById<View>(R.id.p8).performClick()
        // each link is typed on the downloads page's address page (an added task returns to the downloads page)
        fun add(url: String) {
            waitFor(5) { AppStart.current(main) is DownloadsFragment }
            (AppStart.current(main) as DownloadsFragment).toolBar.getRightContainer().getChildAt(2).performClick()
            waitFor(5) { AppStart.current(main) is DownloadsAddressFragment }
            val address = (AppStart.current(main) as DownloadsAddressFragment).requireView()
            address.findViewById<EditText>(R.id.jf).setText(url)
            address.findViewById<View>(R.id.t4).performClick()
        }
        fun download(url: String): File {
            val before = ShadowDialog.getLatestDialog()
            add(url)
            waitFor(30) { ShadowDialog.getLatestDialog().let { it is AddTaskDialog && it !== before } }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the button's double-click guard
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.t6).performClick()
            waitFor(60) { DownloadManager.getTasks().any { it.url.url == url && it.state in setOf("SUCCESS", "ERROR") } }
            val task = DownloadManager.getTasks().first { it.url.url == url }
            assertEquals("SUCCESS", task.state)
            return File(task.fileDir, task.fileName)
        }

        val song = download("$base/files/song.mp3")
        assertEquals("song.mp3", song.name)
        assertArrayEquals(body, song.readBytes())

        // the playlist's segments are fetched and merged into one mp4 with both seconds
        val clip = download("$base/hls/clip.m3u8")
        assertEquals("clip.mp4", clip.name)
        assertEquals("ftyp", String(clip.readBytes(), 4, 4))
        val frames = File(tmp, "frames.txt")
        assertEquals(0, FFmpegHandler.getInstance().execute(arrayOf("ffmpeg", "-y", "-i", clip.path, "-c", "copy", "-f", "framecrc", frames.path), 0, null))
        assertEquals(20, frames.readLines().count { !it.startsWith("#") })
        assertTrue(clip.parentFile!!.listFiles()!!.none { it.name.endsWith(".ts") || it.name.endsWith(".m3u8") })

        // a server error as a task starts, with the device online, is retried after a wait, not again and again at once
        val cm = main.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET); shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        val shown = ShadowDialog.getLatestDialog()
        add("$base/files/busy.mp3")
        waitFor(30) { ShadowDialog.getLatestDialog().let { it is AddTaskDialog && it !== shown } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        busy.set(true)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.t6).performClick()
        val busyKey = DownloadManager.getTaskKey(DownloadUrl("$base/files/busy.mp3"))
        waitFor(30) { DownloadManager.getTask(busyKey)?.state == "RETRY" }
        assertEquals("RETRY", DownloadManager.getTask(busyKey)?.state)
        val tries = hits.get()
        Thread.sleep(1000)
        assertEquals(tries, hits.get())

        // a link the server does not have is refused with its message
        add("$base/files/missing.mp4")
        waitFor(30) { ShadowToast.getTextOfLatestToast() == main.getString(R.string.aa) }
        assertEquals(main.getString(R.string.aa), ShadowToast.getTextOfLatestToast())

        // a cache span added to a task counts toward the task's and the whole cache's size
        val spans = CacheManager.getTask("spans")
        val used = CacheManager.evictionListener.usedBytes
        spans.addSpan(CacheSpan("spans", CacheSpan.SPAN_TYPE_CACHE, File(tmp, "spans.0.1.dat").apply { writeBytes(ByteArray(100)) }, 0, 0, 100, 1, true))
        assertEquals(100L, spans.spanIndex.currentSize)
        assertEquals(used + 100, CacheManager.evictionListener.usedBytes)
        // a second span touched at the same time is kept apart from the first, not merged into it
        spans.addSpan(CacheSpan("spans", CacheSpan.SPAN_TYPE_CACHE, File(tmp, "spans.100.1.dat").apply { writeBytes(ByteArray(100)) }, 0, 100, 100, 1, true))
        assertEquals(2, spans.spanIndex.lruSpans.size)
    }
}
