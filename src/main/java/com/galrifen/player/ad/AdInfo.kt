package com.galrifen.player.ad

import com.galrifen.ad.mediator.publish.adobject.AdObject

/**
 * A loaded ad handed to a screen: the ad itself, and the placement it is shown for once the caller sets it. usePlacement says
 * which placement supplied it ("origin" for the requested one).
 */
class AdInfo(val adObject: AdObject, val usePlacement: String) {
    var placementId: String? = null
}
