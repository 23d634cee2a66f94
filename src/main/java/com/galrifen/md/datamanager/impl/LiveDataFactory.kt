/*
 * The shared instances ZERO and ONE each return a new MutableLiveData on every call, typed as Any.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData

class LiveDataFactory private constructor(private val index: Int) : kotlin.Function0<Any> {

    companion object {
        val ZERO = LiveDataFactory(0)

        val ONE = LiveDataFactory(1)

    }

    override fun invoke(): Any = MutableLiveData<Any>()
}
