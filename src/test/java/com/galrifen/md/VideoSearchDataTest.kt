package com.galrifen.md

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.search.SearchSuggestionPopup
import com.galrifen.player.search.adapter.YouTubeResultAdapter
import com.galrifen.player.search.fragment.SearchFragment
import com.galrifen.player.ui.activities.AppStart
import com.galrifen.player.ui.activities.ShadowHiddenApiBypass
import com.galrifen.player.ui.activities.ShadowNamedNetworkInfo
import com.galrifen.player.ui.activities.ShadowPrimaryStorage
import com.galrifen.player.room.manager.DatabaseManager
import com.galrifen.player.ui.adapter.VideoGridAdapter
import com.galrifen.player.ui.fragment.Taps
import com.galrifen.player.ui.widget.SearchEditText
import com.galrifen.androidtagview.TagContainerLayout
import com.sun.net.httpserver.HttpServer
import com.veltetor.videoplaymd.R
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The home tool bar's search does nothing for an empty query; typing offers suggestions (a local server), and the one tapped
 * finds a local video by its title and YouTube results from the search API, and is kept in the history tags;
 * the clear-all button's Delete empties them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = QuantumApplication::class, shadows = [ShadowHiddenApiBypass::class, ShadowNamedNetworkInfo::class, ShadowPrimaryStorage::class])
class VideoSearchDataTest {
    private var server: HttpServer? = null

    @After
    fun tearDown() {
        server?.stop(0)
        System.clearProperty("api.host")
    }

    private fun waitFor(done: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            looper.idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    @Test
    fun searchFindsLocalVideoAndYouTubeResults() {
        val pages = java.util.concurrent.atomic.AtomicInteger()
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/complete/search") { ex ->
                val bytes = "[\"sun\",[\"sunset\",\"sunrise\"]]".toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            createContext("/api/prism/search/backend_mc") { ex ->
                // the first page holds one video; the next page (the list loads more when it ends) holds none
                val rows = if (pages.getAndIncrement() == 0) "{\"id\":\"y1\",\"title\":\"Sunset timelapse\",\"url\":\"https://www.youtube.com/watch?v=y1\",\"author\":\"A\"}" else ""
                val json = "{\"status\":1,\"data\":{\"keyword\":\"sunset\",\"next_token\":\"t2\",\"page\":\"1\",\"total\":1,\"type\":\"video\"," +
                    "\"rows\":[$rows]}}"
                val bytes = json.toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        System.setProperty("api.host", "http://127.0.0.1:${server!!.address.port}")
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "Movies/Search").apply { mkdirs() }
        val videos = listOf("Sunset beach.mp4", "concert.avi").mapIndexed { i, name ->
            val file = File(dir, name).apply { writeBytes(ByteArray(100)) }
            VideoInfo("search$i", parentFolder = dir.path, size = 100).apply { path = file.path; title = name }
        }
        Executors.newSingleThreadExecutor().submit { MediaDatabase.databaseInstance.videoInfoDao().insert(*videos.toTypedArray()) }.get()

        val main = AppStart.home()
        AppStart.mainFragment(main).requireView().findViewById<View>(R.id.ql).performClick()
        waitFor { AppStart.current(main) is SearchFragment }
        val search = AppStart.current(main) as SearchFragment
        val root = search.requireView()
        // an empty query does nothing
        root.findViewById<View>(R.id.tvSearch).performClick()
        AppStart.idle()
        assertEquals(0, pages.get())
        assertEquals(AppStart.current(main), search)
        // typing offers the suggestions; tapping one searches for it
        root.findViewById<SearchEditText>(R.id.j4).setText("sun")
        val popup = { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow as SearchSuggestionPopup? }
        waitFor { popup()?.suggestionAdapter?.data?.isNotEmpty() == true }
        assertEquals(listOf("sunset", "sunrise"), popup()!!.suggestionAdapter!!.data)
        val rows = popup()!!.contentView.findViewById<RecyclerView>(R.id.sm)
        waitFor { rows.findViewHolderForAdapterPosition(0) != null }
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val pager = root.findViewById<androidx.viewpager.widget.ViewPager>(R.id.searchResultViewPager)
        fun list(page: Int) = (pager.adapter as androidx.fragment.app.FragmentPagerAdapter).getItem(page).requireView().findViewById<RecyclerView>(R.id.zu)
        waitFor { (list(1).adapter as? VideoGridAdapter)?.data?.isNotEmpty() == true && (list(0).adapter as? YouTubeResultAdapter)?.data?.isNotEmpty() == true }
        assertEquals(listOf("Sunset beach.mp4"), (list(1).adapter as VideoGridAdapter).data.map { it.video?.title })
        assertEquals(listOf("Sunset timelapse"), (list(0).adapter as YouTubeResultAdapter).data.filter { it.type != -1 }.map { it.title })
        waitFor { root.findViewById<TagContainerLayout>(R.id.m9).tags.isNotEmpty() }
        assertEquals(listOf("sunset"), root.findViewById<TagContainerLayout>(R.id.m9).tags)
        // back to the history, the clear-all button and the dialog's Delete empty it
        root.findViewById<View>(R.id.ivBack).performClick()
        AppStart.idle()
        root.findViewById<View>(R.id.ivClear).performClick()
        AppStart.idle()
        Taps.text(ShadowDialog.getLatestDialog().window!!.decorView, search.getString(R.string.delete))
        waitFor { root.findViewById<View>(R.id.f8).visibility == View.GONE }
        assertEquals(View.GONE, root.findViewById<View>(R.id.f8).visibility)
        assertEquals(0, Executors.newSingleThreadExecutor().submit<Int> { runBlocking { DatabaseManager.getInstance().searchHistoryDao.getAll().size } }.get())
    }
}
