/*
 * Holds a VideoHistoryInfo record together with a path string.
 */
package com.galrifen.md.migrate

import com.galrifen.md.database.entity.video.VideoHistoryInfo

data class MigrateVideoHistory(val path: String,
                               val historyInfo: VideoHistoryInfo)
