/*
 * Returns every video in the repository, queried with type ALL and sorted by creation time, in one
 * suspending repository call.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.constant.QueryCondition
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.video.VideoInfo
import kotlinx.coroutines.CoroutineScope

internal class QueryAllVideoList(private val scope: CoroutineScope) {

    suspend fun run(): List<VideoInfo> {
        return VideoDataManager.repository.queryVideoList(
            QueryCondition(
                QueryCondition.QueryType.ALL,
                SortType.CREATE_TIME,
                true,
                null
            )
        )
    }
}
