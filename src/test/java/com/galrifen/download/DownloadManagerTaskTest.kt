package com.galrifen.download

import android.content.Context
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.galrifen.player.ui.dialog.AddTaskDialog
import com.galrifen.skin.SkinCompatManager
import com.galrifen.skin.app.SkinAppManager
import com.galrifen.skin.utils.SkinPreference
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.dl.cache.CacheConfig
import com.galrifen.dl.cache.CacheManager
import com.galrifen.dl.db.DownloadDatabase
import com.galrifen.dl.model.DownloadConfig
import com.galrifen.dl.model.MetadataCache
import com.galrifen.dl.model.PublishServiceHolder
import com.galrifen.dl.processor.file.FileProcessor
import com.galrifen.dl.processor.openresult.DefaultOpenResultProcessor
import com.galrifen.dl.processor.openresult.HlsOpenResultProcessor
import com.galrifen.dl.publish.DownloadManager2
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.dl.publish.Md5TaskKeyFactory
import com.galrifen.dl.stream.HttpClientHolder
import com.galrifen.feature.base.host.HostEnvironment
import com.galrifen.feature.base.host.HostModule
import com.galrifen.feature.base.host.RequestBuilder
import com.galrifen.feature.base.host.RequestBuilderFactory
import com.galrifen.recg.RemoteConfig
import io.github.prototypez.appjoint.AppJoint
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment

/** J-download: a link offered for download (b.a: the link check, then the add-task dialog) becomes a task that fetches the file from a local server. */
@RunWith(RobolectricTestRunner::class)
class DownloadManagerTaskTest {
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        System.clearProperty("api.host")
    }

    @Test
    fun offeredLinkBecomesTaskThatDownloadsTheFile() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.context = app
        ShadowEnvironment.addExternalDir("sdcard")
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

        // set up as the app's download init does
        RemoteConfig.apiService = com.galrifen.recg.publish.RemoteConfig(com.galrifen.recg.publish.RemoteConfig.ConfigBuilder(app))
        HttpClientHolder.httpClient = OkHttpClient()
        HttpClientHolder.initialized = true
        PublishServiceHolder.publishService = Md5TaskKeyFactory()
        val database = DownloadDatabase.open(File(app.filesDir, "download_db"))
        MetadataCache.database = database
        CacheManager.database = database
        CacheManager.config = CacheConfig(File(app.cacheDir, "download_cache"))
        DownloadDispatcher.downloadDatabase = database
        DownloadConfig.pendingItems.add(FileProcessor())
        DownloadConfig.pendingList.add(DefaultOpenResultProcessor())
        DownloadConfig.pendingList.add(HlsOpenResultProcessor())
        DownloadManager2.configured = true
        // the download reports the task sends ("download_data" action_type values)
        val actions = java.util.Collections.synchronizedList(ArrayList<String>())
        AppJoint.register(RequestBuilderFactory::class.java, RequestBuilderFactory { name ->
            object : RequestBuilder {
                val fields = HashMap<String, String>()
                override fun build() { if (name == "download_data") actions.add(fields["action_type"] ?: "") }
                override fun put(key: String, v: String?): RequestBuilder = apply { if (v != null) fields[key] = v }
                override fun putAll(map: Map<String, String>): RequestBuilder = apply { fields.putAll(map) }
                override fun setMode(mode: Int) {}
            }
        })

        // what the app's start (the application as host, SkinTask) sets up before a dialog shows
        AppJoint.register(HostEnvironment::class.java, object : HostEnvironment {
            override fun getModule(): HostModule? = null
            override fun getContext(): Context = app
        })
        SkinCompatManager.instance = SkinCompatManager(app)
        SkinPreference.init(app)
        SkinAppManager.instance = SkinAppManager(app)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        b.a(url, activity, "", "", "", null, null, "", "")
        val main = shadowOf(Looper.getMainLooper())
        var waited = 0
        while (ShadowDialog.getLatestDialog() !is AddTaskDialog && waited++ < 1500) {
            main.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val dialog = ShadowDialog.getLatestDialog() as AddTaskDialog
        main.idleFor(Duration.ofSeconds(1)) // past the button's double-click guard
        dialog.findViewById<View>(R.id.t6).performClick()
        while (DownloadManager2.getTasks().none { it.url.url == url } && waited++ < 1500) {
            main.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        val launched = DownloadManager2.getTasks().firstOrNull { it.url.url == url }
        assertNotNull(launched)
        val dir = File(launched!!.fileDir)

        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline && "success" !in actions && DownloadManager2.getTask(launched!!.taskKey)?.state != "ERROR") {
            main.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }

        val task = DownloadManager2.getTask(launched!!.taskKey)!!
        assertEquals("SUCCESS", task.state)
        assertEquals(body.size.toLong(), task.contentLength)
        assertEquals(dir.absolutePath to "song.mp3", task.fileDir to task.fileName)
        assertArrayEquals(body, File(dir, "song.mp3").readBytes())
        assertEquals(listOf(task.taskKey), DownloadManager2.getTasks().map { it.taskKey })
        assertEquals(listOf("launch", "start", "success"), actions.filter { it in setOf("launch", "start", "success") })
    }
}
