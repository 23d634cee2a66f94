/*
 * Saves the new video sort order. It then reloads the main video list and each folder list,
 * skipping any list that is empty or unloaded. The optional callback runs last, on the main
 * thread.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.constant.MediaType
import com.galrifen.md.constant.SortType
import com.galrifen.md.config.MediaConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SetSortTypeCoroutine(
    val sortType: SortType,
    val ascending: Boolean,
    val onDone: (() -> Unit)?
) {

    suspend operator fun invoke() {
        MediaConfig.saveSortOrder(sortType, ascending, MediaType.VIDEO)
        val mixList = VideoDataManager.videoListLiveData.value
        // A null value counts as empty, so a list that was never loaded is not rebuilt.
        val isNotEmpty = mixList?.toMutableList().orEmpty().isNotEmpty()
        if (isNotEmpty) {
            VideoDataManager.loadVideoList()
        }
        VideoDataManager.folderVideoMap.forEach {
            val isNotEmpty = it.value.value?.toMutableList().orEmpty().isNotEmpty()
            if (isNotEmpty) {
                VideoDataManager.syncFolder(it.key)
            }
        }

        // onDone runs only after every reload has finished; a null callback is skipped.
        withContext(Dispatchers.Main) {
            onDone?.invoke()
        }
    }
}
