/*
 * Removes the videos from the playlist on the IO dispatcher, then returns to the caller's context.
 * If the adapter holds VideoListItem rows, it drops the deleted videos from them and closes the
 * screen.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.player.bean.ui.VideoListItem
import com.galrifen.player.helper.UiVideoHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun VideoEditPresenter.RemovePlaylistTask(
    playlistId: String,
    videos: List<VideoInfo>
) {
    withContext(Dispatchers.IO) {
        RemovePlaylistVideos(playlistId, videos)
    }
    // Loading is hidden and navigation happens only when the adapter's data is non-null.
    iSelectAdapter?.data?.let { listItems ->
        if (listItems.size > 0 && listItems[0]
            is VideoListItem
        ) {
            UiVideoHelper.removeDeletedVideos(videos, listItems as MutableList<VideoListItem>)
        }
        mView?.hideLoading()
        mView?.navigateUp()
    }
}
