package com.galrifen.md.datamanager.impl

import androidx.lifecycle.Observer
import com.galrifen.media.MediaScope
import com.galrifen.md.database.entity.audio.AudioInfo
import kotlinx.coroutines.launch

class AudioListObserver private constructor(private val index: Int) : Observer<Any?> {

    companion object {
        val ZERO = AudioListObserver(0)

        val ONE = AudioListObserver(1)

        val TWO = AudioListObserver(2)

    }

    /**
     * Each change hands the ignore lists to the repository, then reloads the songs and the folder
     * cache; the cast assumes the value is an AudioInfo list.
     */
    override fun onChanged(t: Any?) {
        val audioList = t as List<AudioInfo>
        MediaScope.scope.launch {
            AudioDataManager.repository.updateIgnoreList().join()
            AudioDataManager.loadAllAudio()
            AudioDataManager.refreshFolderCache()
        }
    }
}
