/*
 * Factory with shared ZERO and ONE instances, where every invoke builds a new MutableLiveData
 * returned as Any, so no two calls share one.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData

class MutableLiveDataFactory private constructor(private val index: Int) : kotlin.Function0<Any> {

    override fun invoke(): Any = MutableLiveData<Any>()

    companion object {
        val ZERO = MutableLiveDataFactory(0)

        val ONE = MutableLiveDataFactory(1)

    }

}
