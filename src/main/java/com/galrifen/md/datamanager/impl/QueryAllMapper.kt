package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.VideoRepository
import com.galrifen.md.database.entity.IgnorePath
import com.galrifen.md.database.entity.video.VideoInfo

// Every stored video whose file is on the hidden-files list, newest entry first.
internal object QueryAllMapper : (List<IgnorePath>) -> List<VideoInfo> {
    override fun invoke(list: List<IgnorePath>): List<VideoInfo> = VideoRepository.videoProxy.getIgnoredVideos()
}
