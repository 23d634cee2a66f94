/*
 * Offers a selectable list of audio folders taken directly from AudioDataManager.dataSource.
 * Folders are identified by path, with a null path becoming an empty id, and selection changes
 * need no extra handling here.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.galrifen.md.database.entity.audio.AudioFolderInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.base.vm.list.BaseSelectViewModel

class NotDisplayedAudioFolderViewModel(context: Context) :
    BaseSelectViewModel<AudioFolderInfo>(context) {

    override fun getObjId(obj: AudioFolderInfo) = obj.path ?: ""

    override fun listLiveData(owner: LifecycleOwner): LiveData<List<AudioFolderInfo>> {
        return AudioDataManager.dataSource
    }

    override fun onSelectChange(index: Int, video: AudioFolderInfo, select: Boolean) {
    }
}
