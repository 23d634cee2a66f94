/*
 * Offers a selectable list of video folders from VideoDataManager.getFolderListHolder(),
 * identified by path, with a null path mapped to an empty id. The owner is not used, and selection
 * changes trigger nothing here.
 */
package com.galrifen.player.ui.viewmodel

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.base.vm.list.BaseSelectViewModel

class NotDisplayedFolderViewModel(context: Context) :
    BaseSelectViewModel<VideoFolderInfo>(context) {

    override fun getObjId(obj: VideoFolderInfo) = obj.path ?: ""

    override fun listLiveData(owner: LifecycleOwner): LiveData<List<VideoFolderInfo>> {
        return VideoDataManager.getFolderListHolder() 
    }

    override fun onSelectChange(index: Int, video: VideoFolderInfo, select: Boolean) {
    }
}
