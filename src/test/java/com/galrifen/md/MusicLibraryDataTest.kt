package com.galrifen.md

import android.Manifest
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Looper
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.base.host.RecordedEvents
import com.galrifen.feature.base.host.RequestBuilderFactory
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.datamanager.impl.queryAndNotifyAlbumList
import com.galrifen.md.datamanager.impl.queryAndNotifyArtistList
import com.galrifen.md.datamanager.impl.queryAudioDetailByPath
import com.galrifen.md.datamanager.impl.syncAllFolderList
import io.github.prototypez.appjoint.AppJoint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.util.concurrent.Executors

/** J10, data side: music folders are scanned into the library and read back as songs, albums, artists and folders. */
@RunWith(RobolectricTestRunner::class)
class MusicLibraryDataTest {

    private fun song(dir: File, name: String, album: String, artist: String) {
        dir.mkdirs()
        val file = File(dir, name)
        // above the library's small-file limit
        file.writeBytes(ByteArray(20_000))
        // the tags that the platform's metadata reader reports for this file
        val source = DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(file.path))
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, album)
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist)
    }

    @Test
    fun scansAndListsSongsAlbumsArtistsFolders() {
        val app = RuntimeEnvironment.getApplication()
        AppGlobals.context = app
        AppJoint.register(RequestBuilderFactory::class.java, RecordedEvents())
        // the user has given the app access to all files, so folders are read directly
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val root = File(ShadowEnvironment.addExternalDir("sdcard"), "Music")
        val rock = File(root, "Rock")
        val jazz = File(root, "Jazz")
        song(rock, "a.mp3", "Blue", "Ann")
        song(rock, "b.mp3", "Blue", "Ann")
        song(jazz, "c.m4a", "Night", "Bob")
        File(rock, "notes.txt").writeBytes(ByteArray(20_000))

        // the library reads and writes its database off the main thread, and posts its lists to the main thread
        val job = Executors.newSingleThreadExecutor().submit<List<String>> {
            runBlocking {
                AudioDataManager.updateFolderList(setOf(rock.path, jazz.path))
                val songs = AudioDataManager.loadAllAudio()
                songs.forEach { AudioDataManager.queryAudioDetailByPath(it) {} }
                AudioDataManager.queryAndNotifyAlbumList()
                AudioDataManager.queryAndNotifyArtistList()
                AudioDataManager.syncAllFolderList(true).map { "${File(it.path!!).name}=${it.audioInfoList!!.mapNotNull { a -> a.title }.sorted()}" }
            }
        }
        while (!job.isDone) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        val folders = job.get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("a.mp3", "b.mp3", "c.m4a"), AudioDataManager.allAudioLiveData.value!!.mapNotNull { it.title }.sorted())
        assertEquals(listOf("Jazz=[c.m4a]", "Rock=[a.mp3, b.mp3]"), folders.sorted())
        assertEquals(listOf("Blue" to 2, "Night" to 1), AudioDataManager.albumListLiveData.value!!.map { it.name to it.audioCount })
        assertEquals(listOf("Ann" to 2, "Bob" to 1), AudioDataManager.artistListLiveData.value!!.map { it.name to it.audioCount })
    }
}
