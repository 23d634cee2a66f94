/*
 * Works as a list transform: it copies the given list, removes each stored info from the copy and
 * reports whether anything was removed.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.audio.AudioInfo

class AudioInfoRemover(vararg val infos: AudioInfo):((List<AudioInfo>) -> Pair<Boolean, MutableList<AudioInfo>>) {

    override fun invoke(audios: List<AudioInfo>): Pair<Boolean, MutableList<AudioInfo>> {
        val mNewList = audios.toMutableList()
        var hasRemoved = false
        infos.forEach {
            // Remove drops only the first equal entry, so a duplicate in the input stays.
            if (mNewList.remove(it)) hasRemoved = true
        }
        return Pair(hasRemoved, mNewList)
    }
}
