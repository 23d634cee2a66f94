/*
 * Each call maps the file config's LiveData through QueryAllMapper via CommonUtils.mapLiveDataIO,
 * typed as Any.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils

internal object VideoListSourceFactory: () -> Any {
    override fun invoke(): Any {
        return CommonUtils.mapLiveDataIO(VideoDataManager.getFileConfig().getLiveData(), QueryAllMapper)
    }
}
