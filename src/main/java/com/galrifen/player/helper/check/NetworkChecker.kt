/*
 * Holds one check's resources, domains and callback, plus the worker thread and the current probe,
 * which CheckRunnable updates.
 */
package com.galrifen.player.helper.check

class NetworkChecker(
    val resources: List<ResourceProbe.ResourceData>,
    val domains: List<String>,
    val callback: ResultCallback
) {

    interface ResultCallback {
        fun onSuccess(result: String)

        fun onError(detail: String, throwable: Throwable)
    }

    var worker: Thread? = null
    var probe: Checker? = null
}
