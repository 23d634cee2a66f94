package com.galrifen.md.datamanager.impl

import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.audio.AudioInfo

class AudioListObserver private constructor(private val index: Int) : Observer<Any?> {

    companion object {
        val ZERO = AudioListObserver(0)

        val ONE = AudioListObserver(1)

        val TWO = AudioListObserver(2)

    }

    /**
     * Each change only refreshes the folder cache; the cast assumes the value is an AudioInfo
     * list.
     */
    override fun onChanged(t: Any?) {
        val audioList = t as List<AudioInfo>
        AudioDataManager.refreshFolderCache()
    }
}
