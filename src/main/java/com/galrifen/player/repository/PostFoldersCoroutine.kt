/*
 * Stores a new folder-info list in the repository, treating null as empty, and regroups it. It
 * then posts pen drive folders followed by the grouped folders to the observer's mediator, using
 * postValue so this can run off the main thread.
 */
package com.galrifen.player.repository

import com.galrifen.md.database.entity.video.VideoFolderInfo
import com.galrifen.player.bean.ui.UIFolder
import com.galrifen.player.manager.VideoFolderClassifier

fun PostFoldersCoroutine(listForwardObserver: ListForwardObserver<List<UIFolder>>, it: MutableList<VideoFolderInfo>?) {
    val allVideos = it ?: mutableListOf()
    VirtualFolderRepository.allVideoInfos = allVideos
    val folders = VideoFolderClassifier.groupFolders(allVideos)
    VirtualFolderRepository.folders = folders ?: emptyList()

    listForwardObserver.mediatorLiveData.postValue(
        VirtualFolderRepository.buildPendriveFolders() + (VirtualFolderRepository.folders)
    )
}
