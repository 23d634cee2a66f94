/*
 * The four shared instances, ZERO to THREE, each build a new MutableLiveData on every invoke; the
 * result is typed as Any, so callers must cast it.
 */
package com.galrifen.md.datamanager.impl

import androidx.lifecycle.MutableLiveData

class LiveDataProvider private constructor(private val index: Int) : kotlin.Function0<Any> {

    companion object {
        val ZERO = LiveDataProvider(0)

        val ONE = LiveDataProvider(1)

        val TWO = LiveDataProvider(2)

        val THREE = LiveDataProvider(3)

    }

    override operator fun invoke(): Any = MutableLiveData<Any>()

}
