/*
 * Ticks once a second while the scope is active and the stored state is START, and stops early
 * once canStart fails. Each tick adds elapsed time, refreshes task info and notifies listeners.
 */
package com.galrifen.dl.bt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

class ProgressLoopCoroutine(private val outer: BtDownloadTaskImpl, private val parentScope: CoroutineScope) {
    suspend fun run() {
        try {
            while (parentScope.isActive && outer.dbDownloadInfo.state == "START") {
                kotlinx.coroutines.delay(1000)
                if (!outer.canStart()) {
                    break
                }
                outer.accumulateElapsed(outer.dbDownloadInfo, false)
                outer.updateTaskInfo()
                outer.notifyTaskChanged()
            }
        } finally {
            outer.accumulateElapsed(outer.dbDownloadInfo, true)
            outer.monitorJob = null
        }
    }
}
