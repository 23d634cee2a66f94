/*
 * Swaps the given infos into a copy of the list by id and reports whether any swap happened.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.video.VideoInfo

class VideoInfoUpdater(private val infos : Array<VideoInfo>) : (List<VideoInfo>) -> Pair<Boolean, MutableList<VideoInfo>> {
    override fun invoke(list : List<VideoInfo>) : Pair<Boolean, MutableList<VideoInfo>> {
        val copyList = list.toMutableList()
        var update = false
        infos.forEach {
            val index = copyList.indexOfFirst { itemInfo ->
                itemInfo.id == it.id
            }
            // Only the first id match is replaced, and unmatched infos are not appended, so the
            // size never changes.
            if (index >= 0) {
                copyList[index] = it
                update = true
            }
        }
        return Pair(update, copyList)
    }
}
