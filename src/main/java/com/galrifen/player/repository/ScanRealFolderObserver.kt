/*
 * Regroups real folders once. On the first refresh status it removes itself from
 * refreshStatusLiveData. It then reads the current folder info on an IO coroutine and rebuilds the
 * repository's folders without posting anything to a LiveData.
 */
package com.galrifen.player.repository

import androidx.lifecycle.Observer
import com.galrifen.md.constant.RefreshStatus
import com.galrifen.md.datamanager.impl.VideoDataManager
import com.galrifen.player.manager.VideoFolderClassifier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ScanRealFolderObserver:Observer<RefreshStatus> {
    override fun onChanged(value: RefreshStatus) {
        VideoDataManager.refreshStatusLiveData.removeObserver(this)
        GlobalScope.launch(Dispatchers.IO) {
            // If folderInfoLiveData has no value yet, the repository is left unchanged.
            VideoDataManager.folderInfoLiveData.value?.also {
                VirtualFolderRepository.allVideoInfos = it
                val allVideos = VirtualFolderRepository.allVideoInfos?: mutableListOf()
                val folders = VideoFolderClassifier.groupFolders(allVideos)
                VirtualFolderRepository.folders = folders ?: emptyList()
            }

        }
    }

}
