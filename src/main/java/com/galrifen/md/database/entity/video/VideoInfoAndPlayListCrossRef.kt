/*
 * Holds one query row pairing a video with its playlist link.
 */
package com.galrifen.md.database.entity.video

import androidx.room.Embedded
import com.galrifen.md.database.entity.PlaylistCrossRef

data class VideoInfoAndPlayListCrossRef (
    @Embedded val videoInfo: VideoInfo,
    @Embedded val playlistVideoCrossRef: PlaylistCrossRef
)
