/*
 * Holds the LiveData lists for the video screens. recentlyDownloaded merges download task updates
 * with the full video list, while notWatched and watched are filled by the extension functions.
 * All three are created lazily on first access.
 */
package com.galrifen.player.mvp.model

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.TaskInfo
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VideoListModel {

    val recentlyDownloaded: MediatorLiveData<List<VideoInfo>> by lazy {
        MediatorLiveData<List<VideoInfo>>().apply {
            // Each task list update launches a new GlobalScope coroutine, which waits for the
            // previous run to finish so results are applied in order.
            var lastTaskJob: Job? = null
            addSource(DownloadManager.getTasksLiveData(), Observer<List<TaskInfo>> { taskList ->
                val previousJob = lastTaskJob
                lastTaskJob = GlobalScope.launch {
                    previousJob?.join()
                    recentlyDownloadedTasks(this@apply, taskList)
                }
            })
            // Both sources post to this same LiveData, so whichever one posts last decides the
            // current list.
            addSource(VideoDataManager.videoListLiveData, SortedVideoListObserver(this))
        }
    }

    val notWatched: MutableLiveData<List<VideoInfo>> by lazy { MutableLiveData<List<VideoInfo>>() }

    val watched: MutableLiveData<List<VideoInfo>> by lazy { MutableLiveData<List<VideoInfo>>() }
}
