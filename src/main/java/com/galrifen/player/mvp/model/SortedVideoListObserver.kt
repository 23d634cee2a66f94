/*
 * An observer that sorts each incoming video list by creation time and re-posts it to a
 * MediatorLiveData.
 */
package com.galrifen.player.mvp.model

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.utils.VideoInfoComparator

internal class SortedVideoListObserver(
    private val liveData:MediatorLiveData<List<VideoInfo>>
):Observer<List<VideoInfo>> {
    override fun onChanged(t: List<VideoInfo>) {
        (t?.toMutableList()?:mutableListOf()).apply {
            sortWith(VideoInfoComparator(SortType.CREATE_TIME, true))
            liveData.postValue(this)
        }
    }
}
