/*
 * Pairs an optional UI folder with an optional video folder record, both defaulting to null.
 */
package com.galrifen.player.ui.dialog

import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.player.bean.ui.UIFolder

data class NotDisplaySonFolder(
    val folder: UIFolder? = null,
    val videoInfo: VideoFolderInfo? = null
)
