/*
 * Holds a deeplink referrer and resolves ad data from it. The referrer query string is parsed
 * lazily into params. Those params feed both the AdExtras and the utm keys used to look up
 * placements in remote config. Resolved placement ids are cached per placement once a supported
 * one is found.
 */
package com.galrifen.player.utils.ext

import com.didiglobal.booster.instrument.c
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.player.utils.AdUtils
import com.galrifen.recg.RemoteConfig

data class DeeplinkBean(private val referrer: String?, val cacheType: String) {
    /**
     * Example: "a=1&b=2&x" gives {a=1, b=2, referrer=<whole string>}. Pieces without "=" are
     * dropped, "k=v=w" maps k to w, and a repeated key keeps its last value. The map is null when
     * referrer is null.
     */
    private val referrerParams = lazy {
        referrer?.let { value ->
            value.split("&").filter {
                it.contains("=")
            }.associate {
                it.split("=").let { it.first() to it.last() }
            }.toMutableMap().also {
                it["referrer"] = value
            }
        }
    }

    val adParams = lazy {
        val values = hashMapOf<String, String>()
        getParams()?.forEach { (t, u) ->
            values[t] = u
        }
        AdExtras().also {
            it.values = values
        }
    }

    val placementParams = mutableMapOf<String, String>()

    private val placementIds = mutableMapOf<String, String?>()

    /**
     * Only non-null ids are cached, so a miss or an unsupported id is looked up again on the next
     * call.
     */
    fun getPlacementId(placement: String): String? {
        if (placementIds.containsKey(placement)) {
            return placementIds[placement]
        }

        var placementId: String? = resolvePlacementId(placement)?.takeIf {
            AdUtils.publisher.isSupported(it)
        }

        if (placementId != null) {
            placementIds[placement] = placementId
        }

        return placementId
    }

    fun getParams(): Map<String, String>? {
        return referrerParams.value
    }

    fun getAdParams(): AdExtras {
        return adParams.value
    }

    fun resolvePlacementId(placement: String): String? {
        val utmSource = getParams()?.get("utm_source")
        val utmCampaign = getParams()?.get("utm_campaign")

        val config = RemoteConfig.getConfig("ad_deeplink_placement_control", placement)
        // With utm_source "s" and utm_campaign "c" the key is "s_c". A missing value is rendered
        // as "null".
        var configKey = "${utmSource}_${utmCampaign}"
        var placementDstId: String? = c.readConfigString(config, configKey, null, 2, null).takeIf { it.isNotEmpty() }
        if (placementDstId == null) {
            // fall back to the source-only key
            configKey = "${utmSource}"
            // May return "" when the source-only key is absent too.
            placementDstId = config.getString(configKey, "")
        }
        c.logInfo("SpeedUpDeeplink", "getPlacementId -> placement=${placement}, result=${configKey}:$placementDstId")
        return placementDstId
    }


}
