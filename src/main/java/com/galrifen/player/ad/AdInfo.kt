package com.galrifen.player.ad

import com.galrifen.ad.mediator.publish.adobject.AdObject

/**
 * A cached native or banner ad and the placement that supplied it ("origin" when it is the one requested).
 */
class AdInfo(val adObject: AdObject, val placementId: String)
