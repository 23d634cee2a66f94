package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.video.VideoInfo

class VideoInfoRemover(private val infos : Array<VideoInfo>) : (List<VideoInfo>) -> Pair<Boolean, MutableList<VideoInfo>> {
    override fun invoke(list : List<VideoInfo>) : Pair<Boolean, MutableList<VideoInfo>> {
        val copy = list.toMutableList()
        var update = false
        infos.forEach {
            // Removes the first equal element per info; the flag is true when any element was
            // removed.
            if (copy.remove(it)) {
                update = true
            }
        }
        return Pair(update, copy)
    }
}
