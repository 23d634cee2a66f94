package com.galrifen.player.common

import com.galrifen.ad.mediator.publish.AdAdapterHolder
import com.galrifen.ad.mediator.publish.AdLoaderProvider
import com.galrifen.player.ad.AdPlatformRouter
import com.galrifen.player.common.init.AdInitAction
import io.github.prototypez.appjoint.AppJoint

/**
 * Gives the ad mediation (the AdLoaderProvider service, MediationManager) its adapter factory, AdPlatformRouter, and turns
 * ads on; MediationManager creates no loader until it has this config.
 */
object CommonInitializer {

    fun initialize() {
        val holder = AdAdapterHolder()
        holder.adapterFactory = AdPlatformRouter
        // the test config endpoint in dev mode; else the release endpoint, with the bundled default config until it answers
        holder.ready = DevModeUtils.isDevMode()
        holder.cached = DevModeUtils.isDevMode()
        AppJoint.service(AdLoaderProvider::class.java)?.setListener(holder)
        AdInitAction()
    }
}
