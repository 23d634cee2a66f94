/*
 * Removes this placement's entry from the mediator's pendingCallbacks whenever invoked, whatever
 * Throwable it receives.
 */
package com.galrifen.player.ad

class PendingRemover(private val placementId: String) : Function1<Throwable?, Unit> {
    override fun invoke(it: Throwable?) {
        com.galrifen.ad.mediator.publish.wapper.NativeAdManager.pendingCallbacks.remove(placementId)
    }
}
