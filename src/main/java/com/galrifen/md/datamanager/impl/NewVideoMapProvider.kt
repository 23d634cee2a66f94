/*
 * Every call returns a new, empty map from video to String that keeps insertion order.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.video.VideoInfo

object NewVideoMapProvider :
    Function0<MutableMap<VideoInfo, String>> {

    override fun invoke(): MutableMap<VideoInfo, String> = LinkedHashMap<VideoInfo, String>()
}
