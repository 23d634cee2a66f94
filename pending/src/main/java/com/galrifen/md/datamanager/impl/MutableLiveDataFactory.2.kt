package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData

/**
 * Supplies a new, empty MutableLiveData on every call, typed as Any.
 */
internal object MutableLiveDataFactory: () -> Any {
    override fun invoke() = MutableLiveData<Any>()
}
