/*
 * Returns all audio items sorted by size, largest first, by passing an all-items, size-descending
 * condition to the repository.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.constant.AudioQueryCondition
import com.galrifen.md.constant.SortType
import com.galrifen.md.database.entity.audio.AudioInfo

fun AudioDataManager.queryLargestAudioList(): List<AudioInfo> {
    val queryCondition = AudioQueryCondition(
        type = AudioQueryCondition.AudioQueryType.ALL,
        sortType = SortType.SIZE,
        isDesc = true
    )
    return repository.queryAudioInfoList(queryCondition, true)
}
