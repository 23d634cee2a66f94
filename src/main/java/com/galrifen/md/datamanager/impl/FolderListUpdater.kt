/*
 * Posts the repository's folder list to folderListLiveData.
 */
package com.galrifen.md.datamanager.impl

import com.didiglobal.booster.instrument.c

suspend fun AudioDataManager.updateFolderList(startTime: Long) {
    folderListLiveData.postValue(repository.getAllFolders())
    // The elapsed time is only meaningful if startTime came from System.currentTimeMillis.
    c.logInfo("xmedia", "audio updateFolderList userTime = ${System.currentTimeMillis() - startTime}")
}
