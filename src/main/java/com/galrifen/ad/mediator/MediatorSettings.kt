/*
 * Holds process-wide mediator flags that only applyConfig sets: enabled from config.ready and
 * debugMode from config.cached.
 */
package com.galrifen.ad.mediator

import com.galrifen.ad.mediator.publish.AdAdapterHolder

object MediatorSettings {

    var debugMode: Boolean = true
        private set
    var enabled: Boolean = false
        private set

    fun applyConfig(config: AdAdapterHolder) {
        enabled = config.ready
        debugMode = config.cached
    }
}
