/*
 * Offers a selectable list of audio entries backed by AudioDataManager.getMediaStoreSource(), each
 * identified by its id. The owner argument is not used, and selection changes need no extra
 * handling here.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.galrifen.md.database.entity.audio.AudioInfo
import com.galrifen.md.datamanager.impl.AudioDataManager
import com.galrifen.player.base.vm.list.BaseSelectViewModel

class NotDisplayedAudioViewModel(context: Context) :
    BaseSelectViewModel<AudioInfo>(context) {

    override fun getObjId(obj: AudioInfo) = obj.id

    override fun listLiveData(owner: LifecycleOwner): LiveData<List<AudioInfo>> {
        return AudioDataManager.getMediaStoreSource()
    }

    override fun onSelectChange(index: Int, video: AudioInfo, select: Boolean) {
    }
}
