package com.galrifen.md.datamanager.impl

import com.galrifen.md.constant.QueryCondition
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.video.VideoInfo

// Every visible video, the largest file first.
internal class QueryLargestVideoListContinuation {
    fun run(): List<VideoInfo> =
        VideoDataManager.repository.queryVideoList(QueryCondition(QueryCondition.QueryType.ALL, SortType.SIZE, true))
}
