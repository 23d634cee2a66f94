/*
 * Wraps a predicate over ad objects as a function type and passes every call straight through to
 * it.
 */
package com.galrifen.ad.remote.config.publish

import com.galrifen.ad.mediator.publish.adobject.AdObject

class AdFilterFunction(private val predicate: (AdObject) -> Boolean) : (AdObject) -> Boolean {
    override fun invoke(adObject: AdObject): Boolean {
        return predicate(adObject)
    }
}
