/*
 * Each call returns a new MutableLiveData of String that holds no value yet.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData

internal object AudioLiveDataSupplier : () -> Any {

    override fun invoke(): MutableLiveData<String> {
        return MutableLiveData()
    }
}
