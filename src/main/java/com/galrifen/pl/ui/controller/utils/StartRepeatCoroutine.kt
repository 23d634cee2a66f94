/*
 * Polls a SeekTarget every JobUtils.stepDuration ms until the coroutine is cancelled, comparing
 * each position with start.element, which is a Ref, so the caller can move that bound mid-loop:
 * passing it seeks to newStart, and a position within one step reports start.element.
 */
package com.galrifen.pl.ui.controller.utils

import com.galrifen.pl.ui.controller.utils.JobUtils.SeekTarget
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.delay
suspend fun startRepeat(
    newStart: Long,
    start: Ref.LongRef,
    player: SeekTarget,
) {
    repeat(Int.MAX_VALUE) {
        val pos = player.getCurrentPosition()
        if (pos > start.element) {
            player.seekTo(newStart)
            player.setPosition(pos)
        } else if (pos + JobUtils.stepDuration > start.element) {
            player.setPosition(start.element)
        } else {
            player.setPosition(pos)
        }
        delay(JobUtils.stepDuration.toLong())
    }
}
