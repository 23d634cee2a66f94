package com.galrifen.dl

import android.os.Looper
import com.galrifen.bs.AppGlobals
import com.galrifen.dl.cache.CacheConfig
import com.galrifen.dl.cache.CacheManager
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.model.PublishServiceHolder
import com.galrifen.dl.publish.Md5TaskKeyFactory
import com.galrifen.dl.simple.DownloadListener2
import com.galrifen.dl.simple.DownloadState
import com.galrifen.dl.simple.SimpleDownloadTask
import com.galrifen.dl.simple.SimpleUrl
import com.galrifen.dl.stream.HttpClientHolder
import com.galrifen.recg.RemoteConfig
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.time.Duration
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J-download, data side: an HTTP file from a local server through the SDK's own download task, with progress and an md5 check. */
@RunWith(RobolectricTestRunner::class)
class HttpFileDownloadTest {
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
    }

    @Test
    fun downloadsFileWithProgressAndMd5() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.context = app
        val body = ByteArray(600_000) { (it % 251 + 1).toByte() }
        val ranges = ArrayList<String?>()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/media/clip.mp4") { ex ->
                val range = ex.requestHeaders.getFirst("Range")
                synchronized(ranges) { ranges.add(range) }
                val from = range?.removePrefix("bytes=")?.substringBefore('-')?.toLongOrNull() ?: 0L
                ex.responseHeaders.add("Content-Type", "video/mp4")
                ex.responseHeaders.add("Accept-Ranges", "bytes")
                if (range != null) ex.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
                ex.sendResponseHeaders(if (range != null) 206 else 200, body.size - from)
                // sent in pieces over about two seconds, so that the task reports progress on the way
                ex.responseBody.use { out ->
                    var at = from.toInt()
                    while (at < body.size) {
                        val n = minOf(100_000, body.size - at)
                        out.write(body, at, n)
                        out.flush()
                        at += n
                        Thread.sleep(350)
                    }
                }
            }
            start()
        }
        val url = "http://127.0.0.1:${server!!.address.port}/media/clip.mp4"

        // set up as the app's download init does
        RemoteConfig.apiService = com.galrifen.recg.publish.RemoteConfig(com.galrifen.recg.publish.RemoteConfig.ConfigBuilder(app))
        HttpClientHolder.httpClient = OkHttpClient()
        HttpClientHolder.initialized = true
        PublishServiceHolder.publishService = Md5TaskKeyFactory()
        val database = DownloadDatabase.open(File(app.filesDir, "download_db"))
        MetadataCache.database = database
        CacheManager.database = database
        CacheManager.config = CacheConfig(File(app.cacheDir, "download_cache"))

        val target = File(app.filesDir, "downloads/clip.mp4").apply { parentFile!!.mkdirs() }
        val md5 = MessageDigest.getInstance("MD5").digest(body).joinToString("") { "%02x".format(it) }
        val states = ArrayList<DownloadState>()
        val progress = ArrayList<Long>()
        val task = SimpleDownloadTask(listOf(SimpleUrl(url, target.absolutePath, md5)), "test", object : DownloadListener2 {
            override fun onProgress(current: Long, total: Long, speed: String) {
                assertEquals(body.size.toLong(), total)
                progress.add(current)
            }

            override fun onStateChanged(task: SimpleDownloadTask, state: DownloadState) {
                states.add(state)
            }
        }, 3, 0)
        task.start()
        val main = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline && DownloadState.FINISH !in states && DownloadState.ERROR !in states) {
            // the main looper's clock moves with the wait, so the task's once-a-second progress posts run
            main.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }

        assertEquals(DownloadState.FINISH, states.last())
        assertTrue(states.contains(DownloadState.START))
        assertArrayEquals(body, target.readBytes())
        assertFalse(File(target.path + ".xdl").exists())
        assertEquals(body.size.toLong(), task.totalLength)
        assertTrue(progress.isNotEmpty())
        assertTrue(progress.zipWithNext().all { (a, b) -> a <= b } && progress.all { it in 0..body.size.toLong() })
        assertEquals(body.size.toLong(), task.downloadTasks.sumOf { it.downloadedSize })
        assertTrue(ranges.contains("bytes=0-"))
    }
}
