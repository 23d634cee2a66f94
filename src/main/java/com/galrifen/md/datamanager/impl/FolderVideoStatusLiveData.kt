/*
 * A refresh-status LiveData for a folder group that removes the group's entry from
 * VideoDataManager.folderStatusMap once no observers remain, so the map keeps only observed
 * groups.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.database.entity.video.MultiVideoFolder

class FolderVideoStatusLiveData(val folderInfo: MultiVideoFolder) :
    MutableLiveData<RefreshStatus>() {
    override fun removeObserver(observer: Observer<in RefreshStatus>) {
        super.removeObserver(observer)
        if (!hasObservers()) {
            VideoDataManager.folderStatusMap.remove(folderInfo)
        }
    }
}
