/*
 * Sums the byte sizes of audio files whose path contains an optional keyword. The list comes
 * either from the cached all-audio LiveData or from a full repository query sorted by size,
 * descending. Document URIs are measured through their DocumentFile, and plain paths only when
 * they are regular files. Entries with no path are skipped, and the total is logged with the
 * elapsed milliseconds.
 */
package com.galrifen.md.datamanager.impl

import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.constant.AudioQueryCondition
import com.galrifen.md.constant.SortType
import com.galrifen.md.utils.StoragePaths
import java.io.File

internal fun AudioDataManager.countAudioSpace(
    isQuick: Boolean?,
    keyword: String?
): Long {
    val time = System.currentTimeMillis()
    var space = 0L
    // Use the cached list in quick mode, otherwise query the repository.
    val list = if (isQuick == true) {
        // A null cached value still falls through the elvis to the repository query, and a null
        // isQuick counts as false.
        allAudioLiveData.value
    } else {
        null
    } ?: repository.queryAudioInfoList(
        AudioQueryCondition(
            AudioQueryCondition.AudioQueryType.ALL,
            sortType = SortType.SIZE,
            isDesc = true
        ), true
    )
    list.forEach {
        it.path?.let { path ->
            if (keyword.isNullOrEmpty() || path.contains(keyword)) {
                if (CommonUtils.isDocumentUri(path)) {
                    CommonUtils.stringToDocumentFile(path)?.let {
                        space += it.length()
                    }
                } else {
                    File(path).let {
                        if (StoragePaths.isRegularFile(it)) {
                            space += it.length()
                        }
                    }
                }
            }
        }
    }
    val useTime = System.currentTimeMillis() - time
    c.logDebug("xmedia", "countAudioSpace space = $space useTime = $useTime")
    return space
}
