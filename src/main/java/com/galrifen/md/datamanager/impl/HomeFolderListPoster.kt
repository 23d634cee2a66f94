/*
 * Posts the repository's folder list, queried with false, to folderInfoLiveData.
 */
package com.galrifen.md.datamanager.impl

internal suspend fun homeFolderListPoster() {
    VideoDataManager.folderInfoLiveData.postValue(
        VideoDataManager.repository.queryFolderList(false)
    )
}
