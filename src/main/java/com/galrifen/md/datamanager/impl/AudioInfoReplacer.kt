/*
 * Works as a list transform: it copies the given list and puts each stored info into the first
 * slot equal to it, reporting whether any slot changed.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.md.database.entity.audio.AudioInfo

class AudioInfoReplacer(vararg val infos: AudioInfo): ((List<AudioInfo>) -> Pair<Boolean, MutableList<AudioInfo>>) {

    override fun invoke(audios: List<AudioInfo>): Pair<Boolean, MutableList<AudioInfo>> {
        var hasRemoved = false
        val mNewList = audios.toMutableList()
        infos.forEach {
            val index = mNewList.indexOf(it)
            if (index >= 0) {
                // The stored instance takes the slot of the equal one found, so any fields not
                // compared by equals come from the stored info.
                mNewList[index] = it
                hasRemoved = true
            }
        }
        return Pair(hasRemoved, mNewList)
    }
}
