/*
 * Lazily creates one shared MutableLiveData list of audio, exposed only as read-only LiveData.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.galrifen.md.database.entity.audio.AudioInfo

val searchAudioList: LiveData<List<AudioInfo>> by lazy {
    object : MutableLiveData<List<AudioInfo>>() {}
}
