package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.IgnorePath
import com.galrifen.md.database.entity.video.VideoFolderInfo
import java.util.Locale

// Each folder of the list with its stored video count (a bare folder when none is stored).
internal object QueryCountMapper : (List<IgnorePath>) -> List<VideoFolderInfo> {
    override fun invoke(list: List<IgnorePath>): List<VideoFolderInfo> {
        val stored = VideoRepository.videoProxy.getVideoFolderInfosFiltered(listOf(0, 1), emptyList(), listOf(0, 1), emptyList())
            .associateBy { it.path?.lowercase(Locale.ENGLISH) }
        return list.map { stored[it.path.lowercase(Locale.ENGLISH)] ?: VideoFolderInfo(path = it.path) }
    }
}
