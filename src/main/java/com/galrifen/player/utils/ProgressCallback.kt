/*
 * Reports overall progress for one item of a multi-item transfer, reading and writing counters
 * held in shared Ref cells.
 */
package com.galrifen.player.utils

import kotlin.jvm.internal.Ref

class ProgressCallback(
    private val progress: Ref.FloatRef,
    private val bytesDone: Ref.LongRef,
    private val bytesTotal: Ref.LongRef,
    private val callback: ((Float, Int, Boolean) -> Unit)?,
    private val index: IndexedValue<*>,
    private val lastBytes: Ref.LongRef
) : (Long, Long) -> Unit {
    override fun invoke(p1: Long, p2: Long) {
        // p1 is added to the bytes already finished: 300 done plus 200 of a 1000 total gives 0.5.
        // A zero total yields Infinity or NaN.
        val current = bytesDone.element + p1
        val totalProgress =
            current.toFloat() / bytesTotal.element.toFloat()
        progress.element = totalProgress
        // The item index is passed one-based, and the third argument is always false here.
        callback?.invoke(totalProgress, index.index + 1, false)
        lastBytes.element = p2
    }
}
