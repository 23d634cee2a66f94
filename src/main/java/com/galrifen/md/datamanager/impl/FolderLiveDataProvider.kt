package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData

/**
 * A factory function object; each invoke returns a new, empty LiveData.
 */
object FolderLiveDataProvider : () -> MutableLiveData<Any?> {
    override fun invoke(): MutableLiveData<Any?> {
        return MutableLiveData()
    }
}
