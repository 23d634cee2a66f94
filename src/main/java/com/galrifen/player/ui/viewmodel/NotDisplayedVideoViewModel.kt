/*
 * Offers a selectable list of videos built from VideoDataManager.getMixVideoList().
 * VideoInfoMapper wraps each VideoInfo in a VideoListItem, and items are identified by their
 * video's id, or an empty id when the video is null.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.arch.core.util.Function
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.map
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.base.vm.list.BaseSelectViewModel
import com.galrifen.player.bean.ui.VideoListItem

class NotDisplayedVideoViewModel(context: Context) :
    BaseSelectViewModel<VideoListItem>(context) {

    override fun getObjId(obj: VideoListItem) = obj.video?.id ?: ""

    override fun listLiveData(owner: LifecycleOwner): LiveData<List<VideoListItem>> {
        // The mapping runs again on every change of the source, and a null source list becomes an
        // empty list instead of null.
        return VideoDataManager.getMixVideoList().map { VideoInfoMapper.apply(it) ?: emptyList() }
    }

    override fun onSelectChange(index: Int, video: VideoListItem, select: Boolean) {
    }

    private object VideoInfoMapper : Function<List<VideoInfo>?, List<VideoListItem>?> {

        override fun apply(videoList: List<VideoInfo>?): List<VideoListItem>? {
            if (videoList == null) {
                return null
            }
            // index is the position in the source list, built as in
            // MediaManagerViewModel.refreshData but with no duration filter.
            return videoList.mapIndexed { index, videoInfo ->
                VideoListItem(
                    1,
                    "",
                    videoInfo,
                    true,
                    false,
                    index,
                    videoInfo.dateModify
                )
            }
        }
    }
}
