/*
 * Cancels the given job, then on the main thread restores the transfer settings unless the shared
 * stopped flag is already set.
 */
package com.galrifen.player.transfer

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class ReleaseAction(
    private val job: Job,
    private val stopped: Ref.BooleanRef
) : () -> Unit {

    override fun invoke() {
        job.cancel()
        MainScope().launch {
            // The flag is read inside the launched block, so its value is the one seen on the main
            // thread after cancellation, not at call time.
            if (!stopped.element) {
                com.didiglobal.booster.instrument.c.logInfo("TransferHelper", "stopProtocol callback")
                TransferSettingsState.restoreSettings()
            }
        }
    }
}
