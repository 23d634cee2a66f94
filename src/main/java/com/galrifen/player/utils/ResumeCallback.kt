/*
 * Adapts a cancellable continuation to a Boolean callback. A second call throws, because a
 * continuation resumes only once.
 */
package com.galrifen.player.utils

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class ResumeCallback(private val continuation: CancellableContinuation<Boolean>) :
    (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        continuation.resume(value)
    }
}
