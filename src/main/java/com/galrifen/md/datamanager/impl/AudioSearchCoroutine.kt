/*
 * Runs a keyword search over audio records, using the current sort type and enabled flag. It
 * brackets the query with refresh status events, posts the results to the search list, and then
 * reports the elapsed time and result count.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.feature.base.publish.PublishHostLocator
import com.galrifen.md.config.MediaConfig
import com.galrifen.md.constant.AudioQueryCondition
import com.galrifen.md.constant.RefreshStatus

suspend fun AudioDataManager.audioSearchCoroutine(keyword: String, startTime: Long) {
    // Observers see REFRESHING before the query and DONE only after the results are posted, so the
    // status never reports done ahead of the data.
    folderEventSource.value.postValue(RefreshStatus.REFRESHING)
    val queryList = repository.queryAudioInfoList(
        AudioQueryCondition(
            AudioQueryCondition.AudioQueryType.KEYWORD,
            audioSortType,
            isAudioEnabled(),
            keyword,
            null
        ), true
    )
    mSearchAudioList.postValue(queryList)
    folderEventSource.value.postValue(RefreshStatus.DONE)
    // used_time is in milliseconds since the caller's startTime; for example, a startTime of 1000
    // and a current time of 1350 report "350".
    PublishHostLocator.getHostBuilder("xmedia_data_action")
        .put("act", "search")
        .put("used_time", "${System.currentTimeMillis() - startTime}")
        .put("count", queryList.size.toString())
        .put("type", "audio")
        .setMode(MediaConfig.getReportPercent())
}
