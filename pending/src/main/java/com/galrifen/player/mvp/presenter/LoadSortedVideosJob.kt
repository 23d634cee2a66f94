/*
 * Builds the sorted video list for the presenter, publishes it through the observer's liveData,
 * then releases the presenter's job slot. For playlist sources it first pulls the sort type and
 * direction from the stored playlist, so rebuildSortList uses them.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

private class LoadSortedVideosJob(
        private val presenterRef: DataObserver,
        private val sourceList: MutableList<VideoInfo>?,
        private val jobRef: Ref.ObjectRef<Job?>
    ) {

    suspend fun invokeSuspend() {
        // A null source list is treated as empty, so an empty list is still posted.
        val databaseResult = sourceList ?: emptyList()
        val mView = presenterRef.presenter.mView
        if (mView != null && mView.videoDataSouce == 3) {
            val playlistId = presenterRef.presenter.mView!!.playlistId
            val playlist = VideoDataManager.queryPlaylistById(playlistId ?: "")
            // Playlist sort codes 1 and 2 swap (2 becomes 1, 1 becomes 2), 3 and 5 stay as they
            // are, and any other code falls back to 5.
            if (playlist != null) {
                // Map the playlist's sort type to the list's sort type.
                presenterRef.presenter.curSortType = when (playlist.sortType) {
                    5 -> 5
                    2 -> 1
                    1 -> 2
                    3 -> 3
                    else -> 5
                }
                presenterRef.presenter.curDesc = playlist.isDesc
            }
        }

        presenterRef.presenter.rebuildSortList(databaseResult.toMutableList()).let {
            presenterRef.liveData.postValue(it)
        }

        // Clear the job reference on the main thread if it still points at this job.
        withContext(Dispatchers.Main) {
            if(jobRef.element == presenterRef.presenter.dataJob) {
                presenterRef.presenter.dataJob = null
            }
        }

    }

}
