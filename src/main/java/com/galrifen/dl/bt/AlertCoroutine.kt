/*
 * Suspends until the owning task's pending rename job, if one exists, has finished.
 */
package com.galrifen.dl.bt

class AlertCoroutine(private val innerListener: BtDownloadTaskImpl.TaskAlertListener) {
    suspend fun alert() {

        innerListener.outer.renameJob?.join()
    }

}
