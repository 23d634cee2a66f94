/*
 * Receives a video list result: the config's optional onVideoNoExistListener is called
 * synchronously with it, then the same list is emitted into VideoDataManager.initPathsFlow.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.publish.XMediaConfig
import kotlinx.coroutines.launch

internal class VideoListResultCallback(private val videoConfig: XMediaConfig.VideoConfig) :
    (List<VideoInfo>) -> Unit {
    override fun invoke(videoList: List<VideoInfo>) {

        videoConfig.onVideoNoExistListener?.invoke(videoList)

        // emit is a suspending call, so it runs inside a MediaScope coroutine.
        MediaScope.scope.launch {
            VideoDataManager.initPathsFlow.emit(videoList)
        }
    }
}
