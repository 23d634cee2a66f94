package com.galrifen.dl.bt

import com.galrifen.base.utils.Md5Tool
import com.galrifen.bs.AppGlobals
import com.galrifen.dl.stream.HttpClientHolder
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * J-bt, the step of LibTorrentSession.addTorrent that needs no native libtorrent: a .torrent link is
 * fetched from the server once into the cache, and served from the cache after that.
 */
@RunWith(RobolectricTestRunner::class)
class TorrentFileCacheTest {
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
    }

    @Test
    fun fetchesTorrentLinkOnceThenUsesCache() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.context = app
        // a one-file torrent, bencoded here
        val torrent = ("d8:announce22:udp://127.0.0.1:6969/a4:infod6:lengthi5e4:name9:hello.txt" +
                "12:piece lengthi16384e6:pieces20:01234567890123456789ee").toByteArray()
        var hits = 0
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/files/hello.torrent") { ex ->
                hits++
                ex.responseHeaders.add("Content-Type", "application/x-bittorrent")
                ex.sendResponseHeaders(200, torrent.size.toLong())
                ex.responseBody.use { it.write(torrent) }
            }
            start()
        }
        HttpClientHolder.httpClient = OkHttpClient()
        HttpClientHolder.initialized = true
        val url = "http://127.0.0.1:${server!!.address.port}/files/hello.torrent"

        assertNull(getCachedTorrent(url))
        val file = fetchTorrentFromUrl(url)!!
        assertEquals(File(app.cacheDir, Md5Tool.getMd5String(url.toByteArray()) + ".torrent"), file)
        assertArrayEquals(torrent, file.readBytes())
        assertEquals(file, getCachedTorrent(url))
        assertEquals(file, fetchTorrentFromUrl(url))
        assertEquals(1, hits)
    }
}
