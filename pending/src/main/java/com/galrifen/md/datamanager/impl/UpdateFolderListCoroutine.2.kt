package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils

fun AudioDataManager.updateFolderList(folderList: Set<String>?) {
    // A null or empty set leaves the folder LiveData unchanged.
    if (folderList.isNullOrEmpty()) return
    for (folder in folderList) {
        CommonUtils.queryListByPath(repository, folder, false)
    }
    // Posted once, after every folder has been queried.
    folderListLiveData.postValue(repository.allFolders)
}
