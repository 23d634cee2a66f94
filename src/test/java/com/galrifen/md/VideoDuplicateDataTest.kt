package com.galrifen.md

import android.os.Looper
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.base.host.RecordedEvents
import com.galrifen.feature.base.host.RequestBuilderFactory
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import io.github.prototypez.appjoint.AppJoint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executors

/** Duplicate videos: a cache refresh lists the videos that share size and duration with another one. */
@RunWith(RobolectricTestRunner::class)
class VideoDuplicateDataTest {

    @Test
    fun cacheRefreshListsDuplicateVideos() {
        AppGlobals.context = RuntimeEnvironment.getApplication()
        AppJoint.register(RequestBuilderFactory::class.java, RecordedEvents())
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "Movies/Copies").apply { mkdirs() }
        val videos = listOf("trip.mp4" to 4321, "trip (1).mp4" to 4321, "other.mp4" to 1234).mapIndexed { i, (name, size) ->
            val file = File(dir, name).apply { writeBytes(ByteArray(size)) }
            VideoInfo("dup$i", parentFolder = dir.path, size = size.toLong(), durationTime = 60_000).apply { path = file.path; title = name }
        }
        Executors.newSingleThreadExecutor().submit { MediaDatabase.databaseInstance.videoInfoDao().insert(*videos.toTypedArray()) }.get()
        VideoDataManager.duplicateVideoListLiveData.observeForever { }

        VideoDataManager.updateAllCache()
        runBlocking { VideoDataManager.updateCacheJob?.join() }
        shadowOf(Looper.getMainLooper()).idle()

        val found = VideoDataManager.duplicateVideoListLiveData.value!!.filter { it.parentFolder == dir.path }
        assertEquals(setOf("trip.mp4", "trip (1).mp4"), found.map { it.title }.toSet())
    }
}
