/*
 * Adds up the on-disk byte size of videos whose path contains an optional keyword, then logs the
 * total and how long it took. Quick mode reuses a video list that is already loaded, while normal
 * mode always queries the full list again.
 */
package com.galrifen.md.datamanager.impl

import com.didiglobal.booster.instrument.c
import com.galrifen.base.utils.CommonUtils
import com.galrifen.md.utils.StoragePaths
import java.io.File

suspend fun VideoDataManager.countVideoSpace(
    isQuick: Boolean,
    keyword: String?
): Long {
    val startTime = System.currentTimeMillis()

    // In quick mode, the first non-null cached list wins, and a fresh query runs only when all
    // three cached lists are null.
    val list = if (isQuick) {
        // 优先使用全部数据(已有的)
        allVideoList.value ?: largestVideoList.value ?: videoListLiveData.value ?: queryAllVideoList()
    }else{
        queryAllVideoList()
    }

    var total = 0L
    for (item in list) {
        val path = item.path ?: continue
        // A null or empty keyword matches every path.
        if (!(keyword.isNullOrEmpty() || path.contains(keyword))) {
            continue
        }
        // Document URIs are measured through a DocumentFile. Any that can't be resolved are
        // skipped, and so are plain paths that are not regular files.
        val length = if (CommonUtils.isDocumentUri(path)) {
            val file = CommonUtils.stringToDocumentFile(path) ?: continue
            file.length()
        } else {
            val file = File(path)
            if (!StoragePaths.isRegularFile(file)) continue
            file.length()
        }
        total += length
    }
    val useTime = System.currentTimeMillis() - startTime
    c.logDebug("xmedia", "countVideoSpace space = $total useTime = $useTime")
    return total
}
