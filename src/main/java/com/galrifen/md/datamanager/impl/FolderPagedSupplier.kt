/*
 * Each call maps AudioDataManager's settings LiveData through AudioDataSourceProvider with
 * CommonUtils.mapLiveDataIO and returns the result typed as Any.
 */
package com.galrifen.md.datamanager.impl

import com.galrifen.base.utils.CommonUtils

internal object FolderPagedSupplier : () -> Any {

    override fun invoke(): Any {
        return CommonUtils.mapLiveDataIO(
            AudioDataManager.settings.getLiveData(),
            AudioDataSourceProvider
        )
    }
}
