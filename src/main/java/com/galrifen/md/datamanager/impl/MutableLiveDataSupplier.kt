/*
 * Function object that returns a new MutableLiveData on each call for index 0 or 1, kept as two
 * shared instances; other indexes throw when invoked.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData

class MutableLiveDataSupplier(val index: Int) : () -> Any {
    override fun invoke(): Any {
        return when (index) {
            0,1 -> return MutableLiveData<Any>()
            else -> throw NullPointerException()
        }
    }

    companion object {
        val FIRST = MutableLiveDataSupplier(0)
        val SECOND = MutableLiveDataSupplier(1)
    }
}
