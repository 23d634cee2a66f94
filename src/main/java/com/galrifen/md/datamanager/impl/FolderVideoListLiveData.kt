/*
 * A video-list LiveData for a folder group that, when its last observer is removed, takes each of
 * the group's paths out of the folder source's observer map and stops any watcher it removes.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galrifen.md.database.entity.video.MultiVideoFolder
import com.galrifen.md.database.entity.video.VideoInfo

class FolderVideoListLiveData(val multiVideoFolder: MultiVideoFolder) :
    MutableLiveData<List<VideoInfo>>() {

    override fun removeObserver(observer: Observer<in List<VideoInfo>>) {
        super.removeObserver(observer)
        //将所有地址移除
        if (!hasObservers()) {
            multiVideoFolder.folderPaths.forEach {
                VideoDataManager.repository.folderSource.folderObservers.remove(it)?.stopWatching()
            }
        }
    }
}
