/*
 * Merges connected pen-drive devices and scanned audio folders into one list for the view, with
 * pen-drive entries first. Each source's observer stores its latest value in a field and posts the
 * concatenation, so an update from either source rebuilds the whole list from both cached lists. A
 * timed update is launched only when the folder list has no data yet, and an empty merged result
 * fires list_data_empty.
 */
package com.galrifen.player.music.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.md.pendrive.PendriveManager
import com.galrifen.md.pendrive.impl.PenDriveManager

class FolderListViewModel(context: Context) : AudioListEditViewModel(context) {

    var audioFolderList = emptyList<AudioFolderInfo>()
    var penDriveDeviceList = emptyList<PendriveManager>()

    fun requestAndObserveListData(lifecycleOwner: LifecycleOwner) {
        val liveData = MediatorLiveData<List<AudioFolderInfo>>()

        liveData.addSource(PenDriveManager.devicesLiveData) {
            penDriveDeviceList = it
            liveData.postValue(penDriveToFolder() + audioFolderList)
        }

        val value = AudioDataManager.folderListLiveData.value
        if (value.isNullOrEmpty()) {
            AudioDataManager.launchTimedUpdate()
        }
        liveData.addSource(AudioDataManager.folderListLiveData) {
            audioFolderList = it ?: emptyList()
            liveData.postValue(penDriveToFolder() + audioFolderList)
        }
        liveData.observe(lifecycleOwner, Observer {
            if (it.isNullOrEmpty()) {
                fireEvent("list_data_empty")
            } else {
                setBindingValue("list_data", it)
            }
        })
    }

    /**
     * Wraps each device in an otherwise default AudioFolderInfo whose penDriveDevice is set, so
     * two devices yield two folder entries.
     */
    fun penDriveToFolder(): List<AudioFolderInfo> = penDriveDeviceList.map {
        AudioFolderInfo().apply {
            penDriveDevice = it
        }
    }

    companion object
}
