/*
 * Every call supplies a new, empty, insertion-ordered map from folder to Long.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.video.VideoFolderInfo

object NewFolderMapProvider :
    Function0<MutableMap<VideoFolderInfo, Long>> {

    override fun invoke(): MutableMap<VideoFolderInfo, Long> = LinkedHashMap<VideoFolderInfo, Long>()
}
