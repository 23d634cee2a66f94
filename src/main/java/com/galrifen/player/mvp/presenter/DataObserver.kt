/*
 * Rebuilds UI list items from each emitted video list on a background coroutine and publishes them
 * on the main thread. Every change stores its job in the presenter's dataJob. When a rebuild
 * finishes after a newer change has replaced that job, its items are thrown away, so only the
 * latest list reaches the live data.
 */
package com.galrifen.player.mvp.presenter

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.bean.ui.VideoListItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DataObserver<T>(val presenter: VideoListPresenter, val data: MediatorLiveData<List<VideoListItem>>) : Observer<T>  {
    override fun onChanged(it: T) {
        @Suppress("UNCHECKED_CAST")
        val list = it as List<VideoInfo>
        var curJob: Job? = null
        curJob = GlobalScope.launch(Dispatchers.Default) {
            val items = presenter.rebuildSortList(list)
            withContext(Dispatchers.Main) {
                // results of a job replaced by a newer one are dropped
                if (curJob == presenter.dataJob) {
                    data.value = items
                }
            }
        }
        // Stored after launch, so the main-thread check compares against the newest change.
        presenter.dataJob = curJob
    }
}
