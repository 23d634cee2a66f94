/*
 * Each call returns a new source mapping the settings LiveData through QueryCountMapper via
 * CommonUtils.mapLiveDataIO.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils

internal object FolderListSourceFactory: () -> Any {
    override fun invoke(): Any {
        return CommonUtils.mapLiveDataIO(VideoDataManager.settings.getLiveData(), QueryCountMapper)
    }
}
