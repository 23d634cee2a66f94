/*
 * Lazy initializer for AdUtils.publisher: a singleton function object that returns an
 * AdLoaderProvider by passing its class to a helper.
 */
package com.galrifen.player.utils

import com.didiglobal.booster.instrument.c
import com.galrifen.ad.mediator.publish.AdLoaderProvider

class PublisherProvider private constructor() : () -> AdLoaderProvider {
    override fun invoke(): AdLoaderProvider {
        return c.r0(AdLoaderProvider::class.java)
    }

    companion object {
        val instance = PublisherProvider()
    }
}
