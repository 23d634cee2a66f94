/*
 * Removes the given videos, matched by their id, from one playlist and returns VideoDataManager's
 * Boolean result.
 */
package com.galrifen.player.mvp.presenter

import com.galrifen.md.database.entity.video.VideoInfo
import com.galrifen.md.datamanager.impl.VideoDataManager

internal fun RemovePlaylistVideos(
    playlistId: String,
    videos: List<VideoInfo>
): Boolean {
    return VideoDataManager.removeFileForPlaylist(
        playlistId,
        *videos.map {
            it.id
        }.toTypedArray()
    )
}
