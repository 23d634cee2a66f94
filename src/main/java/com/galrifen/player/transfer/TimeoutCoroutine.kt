/*
 * After a one-second delay, sets the shared flag and restores the transfer settings; cancellation
 * during the delay skips both.
 */
package com.galrifen.player.transfer

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

class TimeoutCoroutine(private val timedOut: Ref.BooleanRef) {
    suspend fun invoke() {
        delay(1000)
        timedOut.element = true
        com.didiglobal.booster.instrument.c.logInfo("TransferHelper", "stopProtocol timeout")
        TransferSettingsState.restoreSettings()
    }
}
