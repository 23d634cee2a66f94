package com.galrifen.md

import com.galrifen.bs.AppGlobals
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.entity.Playlist
import com.galrifen.md.database.entity.PlaylistCrossRef
import com.galrifen.md.database.entity.video.VideoHistoryInfo
import com.galrifen.md.database.entity.video.VideoInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.Executors

/** Playlists, favourites and history are stored and read back. */
@RunWith(RobolectricTestRunner::class)
class PlaylistHistoryDataTest {

    private fun video(id: String, name: String) = VideoInfo(id, parentFolder = "/sdcard/Movies", size = 10).apply {
        path = "/sdcard/Movies/$name"
        title = name
    }

    @Test
    fun storesPlaylistsFavouritesAndHistory() {
        AppGlobals.context = RuntimeEnvironment.getApplication()
        // the library reads and writes its database off the main thread
        Executors.newSingleThreadExecutor().submit { storeAndReadBack() }.get()
    }

    private fun storeAndReadBack() {
        val db = MediaDatabase.databaseInstance
        db.videoInfoDao().insert(video("v1", "a.mp4"), video("v2", "b.mp4"), video("v3", "c.mp4"))

        // a playlist with two videos, in the order they were added
        val playlistDao = db.videoPlaylistDao()
        playlistDao.insertPlaylist(Playlist("p1", "Road trip"))
        playlistDao.insertCrossRefs(PlaylistCrossRef("p1", "v2", 1L, 0), PlaylistCrossRef("p1", "v1", 2L, 1))
        val inList = playlistDao.getVideosInPlaylist("p1")
        assertEquals(listOf("b.mp4", "a.mp4"), inList.sortedBy { it.playlistVideoCrossRef.addDate }.map { it.videoInfo.title })
        assertEquals("Road trip", playlistDao.findPlaylistByNameAndType("Road trip", 0)?.name)
        playlistDao.deleteVideoCrossRefs("p1", "v2")
        assertEquals(listOf("v1"), playlistDao.getCrossRefsByPlaylistId("p1").map { it.videoId })

        // favourites are the collection playlist
        playlistDao.insertPlaylist(Playlist("collection_palylist_id", "Favorite"))
        playlistDao.insertCrossRefs(PlaylistCrossRef("collection_palylist_id", "v3"))
        assertEquals(2, playlistDao.getPlaylistsByFileType(0).size)
        assertEquals(1, playlistDao.countByVideoId("v3"))
        playlistDao.deletePlaylist("collection_palylist_id")
        assertEquals(0, playlistDao.countByVideoId("v3"))

        // history: position kept, removed from the list by disabling
        val historyDao = db.historyVideoInfoDao()
        historyDao.insert(VideoHistoryInfo("v1", currentPos = 42_000L, playTime = 5L), VideoHistoryInfo("v3", currentPos = 7L, playTime = 6L))
        assertEquals(42_000L, historyDao.findByVideoId("v1")?.currentPos)
        assertEquals(setOf("v1", "v3"), historyDao.findByEnable(true).map { it.videoId }.toSet())
        historyDao.disableByVideoIds("v3")
        assertEquals(listOf("v1"), historyDao.findByEnable(true).map { it.videoId })
        assertTrue(historyDao.findByVideoId("v3")?.isEnable == false)
        historyDao.deleteByVideoIds("v1")
        assertNull(historyDao.findByVideoId("v1"))
    }
}
