/*
 * Singleton factory that returns a new LargestAudioListLiveData on each call, typed as Any.
 */
package com.galrifen.md.datamanager.impl

object LargestAudioListFactory : kotlin.Function0<Any> {

    override operator fun invoke(): Any = LargestAudioListLiveData()

}
