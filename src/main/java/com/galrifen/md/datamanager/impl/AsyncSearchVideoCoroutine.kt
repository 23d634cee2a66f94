/*
 * Runs a keyword video search and publishes the result: it marks the refresh status as refreshing,
 * queries the repository with the manager's current sort field and direction, posts the found
 * list, marks the status done, then reports the elapsed time and result count.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils
import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.QueryCondition
import com.galrifen.md.constant.RefreshStatus

fun asyncSearchVideo(searchKeyword: String, startTime: Long) {
    VideoDataManager.refreshStatusLiveData.postValue(RefreshStatus.REFRESHING)
    val list = VideoDataManager.repository.queryVideoList(
        QueryCondition(
        type = QueryCondition.QueryType.KEYWORD,
        sortType = VideoDataManager.getVideoSortType(),
        isDesc = VideoDataManager.isVideoSortDesc(),
        keyword = searchKeyword,
        null
    )
    )
    VideoDataManager.searchVideoList.postValue(list)
    VideoDataManager.refreshStatusLiveData.postValue(RefreshStatus.DONE)

    // Elapsed time is measured from the caller-supplied startTime, so it includes any delay before
    // this function began.
    PublishHostLocator.create("xmedia_data_action").put("act", "search")
        .put("used_time", "${System.currentTimeMillis() - startTime}")
        .put("count", "${list.size}")
        .put("type", "video")
        .setMode(MediaConfig.getReportPercent())
}
