/*
 * Resumes the held continuation with the Boolean it receives, so a callback's result completes a
 * suspended call.
 */
package com.galrifen.player.ad

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ResumeCallback(private val continuation: Continuation<Boolean>) : Function1<Boolean, Unit> {
    override fun invoke(result: Boolean) {
        continuation.resume(result)
    }
}
