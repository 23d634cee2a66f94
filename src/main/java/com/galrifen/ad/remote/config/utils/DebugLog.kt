/*
 * Gates info logging on a global flag and uses InterstitialAd as the tag when none is given.
 */
package com.galrifen.ad.remote.config.utils

import com.didiglobal.booster.instrument.c

object DebugLog {
    @JvmField
    var enabled = false

    fun log(content: String, tag: String? = null) {
        if (enabled) c.logInfo(tag ?: "InterstitialAd", content)
    }
}
