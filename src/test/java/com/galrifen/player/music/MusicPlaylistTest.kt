package com.galrifen.player.music

import android.Manifest
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.base.host.RecordedEvents
import com.galrifen.feature.base.host.RequestBuilderFactory
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.music.data.entity.UIPlaylist
import com.galrifen.player.music.viewmodel.PlayListViewModel
import com.galrifen.player.music.viewmodel.PlaylistDetailViewModel
import io.github.prototypez.appjoint.AppJoint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.concurrent.Executors

/** J10, screen side: the music tab's playlists show the songs of the library under "all songs". */
@RunWith(RobolectricTestRunner::class)
class MusicPlaylistTest {

    private val owner = object : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override val lifecycle: Lifecycle get() = registry
    }

    @Test
    fun allSongsPlaylistListsTheLibrary() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.context = app
        AppJoint.register(RequestBuilderFactory::class.java, RecordedEvents())
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        owner.registry.currentState = Lifecycle.State.RESUMED
        val dir = File(File(ShadowEnvironment.addExternalDir("sdcard"), "Music"), "Pop")
        dir.mkdirs()
        // above the library's small-file limit
        listOf("one.mp3", "two.mp3").forEach { File(dir, it).writeBytes(ByteArray(20_000)) }

        // the library scans off the main thread (as the app does at start) and posts its lists to the main thread
        val job = Executors.newSingleThreadExecutor().submit {
            runBlocking {
                AudioDataManager.updateFolderList(setOf(dir.path))
                AudioDataManager.loadAllAudio()
            }
        }
        while (!job.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        job.get()
        shadowOf(Looper.getMainLooper()).idle()

        // the music tab's playlists page, then the "all songs" playlist opened from it
        PlayListViewModel(app).loadAndObserveData(owner)
        val detail = PlaylistDetailViewModel(app)
        var shown: UIPlaylist? = null
        detail.bindVmEventHandler<UIPlaylist>(owner, "playlist_detail") { shown = it }
        detail.loadPlaylistById(owner, "all_playlist_id")

        val end = System.currentTimeMillis() + 20_000
        while (shown == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }

        assertEquals("all_playlist_id", shown!!.playlist!!.id)
        assertEquals(listOf("one.mp3", "two.mp3"), shown!!.playlist!!.audioList!!.mapNotNull { it.title }.sorted())
    }
}
