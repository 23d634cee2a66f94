/*
 * Bound to a map entry whose key names a playlist, it fills in each video's missing playlist
 * cross-reference from the repository. It then passes a copy of the list to refreshPlaylistVideos
 * and returns the same mutable list.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import com.galrifen.md.database.entity.video.VideoInfo

internal class PlaylistVideoListMapper(private val entry: Map.Entry<String, MutableLiveData<List<VideoInfo>>>) :
    (
        MutableList<VideoInfo>,
        MutableLiveData<List<VideoInfo>>
    ) -> MutableList<VideoInfo> {
    override fun invoke(
        videoList: MutableList<VideoInfo>,
        data: MutableLiveData<List<VideoInfo>>
    ): MutableList<VideoInfo> {
        // Only null cross-references are looked up, so videos that already carry one need no
        // repository query.
        videoList.forEach { video ->
            video.playlistCrossRef ?: let {
                video.playlistCrossRef = VideoDataManager.repository.getPlaylistCrossRef(
                    entry.key,
                    video.id
                )
            }
        }

        // toList hands over a copy, so later changes to videoList don't reach it.
        VideoDataManager.refreshPlaylistVideos(
            entry.key,
            videoList.toList()
        )
        return videoList
    }
}
