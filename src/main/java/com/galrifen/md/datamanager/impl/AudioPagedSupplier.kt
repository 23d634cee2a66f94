/*
 * Each call maps AudioDataManager's audio storage config LiveData through
 * AudioPagingSourceProvider with CommonUtils.mapLiveDataIO and returns the result typed as Any.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils

internal object AudioPagedSupplier : () -> Any {

    override fun invoke(): Any {
        return CommonUtils.mapLiveDataIO(
            AudioDataManager.audioStorageConfig.getLiveData(),
            AudioPagingSourceProvider
        )
    }
}
