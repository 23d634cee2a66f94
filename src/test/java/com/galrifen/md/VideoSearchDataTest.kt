package com.galrifen.md

import android.os.Looper
import com.galrifen.bs.AppGlobals
import com.galrifen.feature.base.host.RecordedEvents
import com.galrifen.feature.base.host.RequestBuilderFactory
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.MediaDatabase
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.md.datamanager.impl.asyncSearchVideo
import io.github.prototypez.appjoint.AppJoint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.Executors

/** J18, local part: a keyword search of the video library lists the videos whose titles hold it. */
@RunWith(RobolectricTestRunner::class)
class VideoSearchDataTest {

    @Test
    fun searchListsVideosByTitle() {
        AppGlobals.context = RuntimeEnvironment.getApplication()
        AppJoint.register(RequestBuilderFactory::class.java, RecordedEvents())
        val dir = File(RuntimeEnvironment.getApplication().filesDir, "Movies/Search").apply { mkdirs() }
        val videos = listOf("Sunset beach.mp4", "sunset walk.mkv", "concert.avi").mapIndexed { i, name ->
            val file = File(dir, name).apply { writeBytes(ByteArray(100)) }
            VideoInfo("search$i", parentFolder = dir.path, size = 100).apply { path = file.path; title = name }
        }
        // the library reads its database off the main thread
        Executors.newSingleThreadExecutor().submit {
            MediaDatabase.databaseInstance.videoInfoDao().insert(*videos.toTypedArray())
            asyncSearchVideo("sunset", System.currentTimeMillis())
        }.get()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("Sunset beach.mp4", "sunset walk.mkv"), VideoDataManager.searchVideoList.value?.map { it.title })
        assertEquals(RefreshStatus.DONE, VideoDataManager.refreshStatusLiveData.value)
    }
}
