/*
 * Predicate, shared through a single instance, that accepts only ad objects whose network name is
 * exactly admob.
 */
package com.galrifen.player.utils

import com.galrifen.ad.mediator.publish.adobject.AdObject

class AdmobFilter private constructor() : (AdObject) -> Boolean {
    override fun invoke(adObject: AdObject): Boolean {
        return adObject.networkName == "admob"
    }

    companion object {
        val instance = AdmobFilter()
    }
}
