/*
 * Function object that returns a new MutableLiveData on each call for indexes 0 to 3. The four
 * shared instances cover those indexes, and any other index throws when invoked.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData

class LiveDataSupplier(private val index: Int) : () -> Any {
    override fun invoke(): Any {
        return when (index) {
            0,1,2,3 -> MutableLiveData<Any>()
            else -> throw NullPointerException()
        }
    }

    companion object {
        val FIRST = LiveDataSupplier(0)
        val SECOND = LiveDataSupplier(1)
        val THIRD = LiveDataSupplier(2)
        val FOURTH = LiveDataSupplier(3)
    }
}
