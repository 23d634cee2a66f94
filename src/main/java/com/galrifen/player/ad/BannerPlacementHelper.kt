/*
 * Picks a ready ad for a named group of placements by walking an ordered fallback list, and can
 * warm those placements up ahead of time. A lazily built map gives each group its placement ids,
 * starting from built-in defaults that a remote config section may replace group by group.
 * getFirstAvailableAd and preloadAd look up the group by their first argument. They use the second
 * argument only when the first names no group, and walk that list in order. Ids containing
 * "banner" go through AdGate and the rest through this package's NativeAdManager, and the first
 * ready id ends the walk.
 */
package com.galrifen.player.ad

import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.AdExtras
import com.galrifen.bs.CommonEnv
import com.galrifen.player.manager.BillingManager
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

object BannerPlacementHelper {

    // Computed without keeping the results.
    init {
        b.dpToPx(320)
        b.dpToPx(100)
        b.dpToPx(300)
        b.dpToPx(250)
    }

    /**
     * Each ratio divides a resource dimension by a b.dpToPx value, so a dimension of 480 over a
     * value of 960 gives 0.5. The ratios are fixed when the object is first accessed, because
     * object initialisers run in declaration order and read CommonEnv.getContext() at that moment.
     */
    val bannerWidthRatio =
        CommonEnv.getContext().resources.getDimension(R.dimen.rx) / b.dpToPx(320)

    val bannerHeightRatio =
        CommonEnv.getContext().resources.getDimension(R.dimen.rg) / b.dpToPx(300)

    val rectangleWidthRatio =
        CommonEnv.getContext().resources.getDimension(R.dimen.rx) / b.dpToPx(300)

    // Computed without keeping the results.
    init {
        CommonEnv.getContext().resources.getDimension(R.dimen.mv)
        CommonEnv.getContext().resources.getDimension(R.dimen.a3x)
    }

    /**
     * Built on first read and never rebuilt, so later remote config changes are not seen. Each
     * entry in the remote section replaces the whole list of its group, or adds a new group, by
     * splitting its string on commas and trimming. For example, " a, b ,c" becomes [a, b, c],
     * while an empty string becomes a one-item list holding an empty id.
     */
    val placementGroups: Map<String, List<String>> by lazy {
        val defaultOrder = mutableMapOf(
            "feed_native_banner" to listOf(
                "feed_native",
                "feed_banner_250",
                "default_banner",
                "music_playing_page_banner"
            ),
            "default_native_banner" to listOf(
                "default_native",
                "default_banner",
                "feed_banner_250",
                "music_playing_page_banner"
            ),
            "download_native_banner" to listOf(
                "download_native",
                "download_banner",
                "feed_banner_250",
                "default_banner",
                "music_playing_page_banner"
            ),
            "music_playing_page_native_banner" to listOf(
                "music_playing_page_native",
                "music_playing_page_banner",
                "feed_banner_250",
                "default_banner"
            )
        )
        // This runs on the first read of placementGroups, so RemoteConfig.initConfig must already
        // be set when either method below is first called.
        Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
        // When getAll() gives null, the default lists stay unchanged.
        RemoteConfig.getSection("app_ad_control", "native_banner_show_first_control")
            .getAll()?.forEach { (group, value) ->
                defaultOrder[group] = value.readString().split(",").map { it.trim() }
            }
        defaultOrder
    }

    /**
     * Returns the first ready placement of the group as an AdInfo whose placementId is that
     * placement, or null. The walk stops at the first ready id even when that id yields no ad, so
     * a ready but empty placement hides the ones after it. Example: for "feed_native_banner" with
     * feed_native not ready and feed_banner_250 ready, feed_native is requested when reload is
     * set. The result then carries placementId "feed_banner_250" if its banner loads.
     */
    fun getFirstAvailableAd(
        native: String,
        default: String = "",
        reload: Boolean = true
    ): AdInfo? {
        var ad: AdInfo? = null
        // The default group is used only when native names no group. With the empty default, both
        // lookups miss and null is returned without any request.
        placementGroups[native].let { placements ->
            if (placements == null) {
                placementGroups[default].let { placements2 ->
                    if (placements2 != null) {
                        for (id in placements2) {
                            if (id.contains("banner")) {
                                if (!AdGate.isAdReady(id)) {
                                    if (reload) AdGate.requestAd(id)
                                    continue
                                } else {
                                    // For premium users no banner is taken and ad stays null,
                                    // which still ends the walk at this id.
                                    if (!BillingManager.isPremium()) {
                                        c.logDebug("BannerAd", "getAdInfo -> $id")
                                        val bannerAd = if (BillingManager.isPremium()) {
                                            null
                                        } else {
                                            // The banner object comes from the mediator's
                                            // NativeAdManager.show. With reload set, the same id
                                            // is then requested again to refill it.
                                            val loaded = com.galrifen.ad.mediator.publish.wapper.NativeAdManager.show(id)
                                            if (reload) AdGate.requestAd(id)
                                            loaded
                                        }
                                        if (bannerAd != null) {
                                            ad = AdInfo(bannerAd, "origin")
                                            c.logDebug("BannerAd", "getAdInfo -> origin")
                                        }
                                    }
                                    if (ad == null) break
                                    else {
                                        ad!!.placementId = id
                                        break
                                    }
                                }
                            } else {
                                if (!NativeAdManager.isAdReady(id)) {
                                    if (reload) NativeAdManager.requestAd(id)
                                    continue
                                } else {
                                    // getAdInfo may fill from another fill-order placement, yet
                                    // placementId is overwritten below with this group entry's id.
                                    ad = NativeAdManager.getAdInfo(id, reload)
                                    if (ad == null) break
                                    else {
                                        ad!!.placementId = id
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // This is the same walk as the fallback branch, run over the group named by
                // native.
                for (id in placements) {
                    if (id.contains("banner")) {
                        if (!AdGate.isAdReady(id)) {
                            if (reload) AdGate.requestAd(id)
                            continue
                        } else {
                            if (!BillingManager.isPremium()) {
                                c.logDebug("BannerAd", "getAdInfo -> $id")
                                val bannerAd = if (BillingManager.isPremium()) {
                                    null
                                } else {
                                    val loaded = com.galrifen.ad.mediator.publish.wapper.NativeAdManager.show(id)
                                    if (reload) AdGate.requestAd(id)
                                    loaded
                                }
                                if (bannerAd != null) {
                                    ad = AdInfo(bannerAd, "origin")
                                    c.logDebug("BannerAd", "getAdInfo -> origin")
                                }
                            }
                            if (ad == null) break
                            else {
                                ad!!.placementId = id
                                break
                            }
                        }
                    } else {
                        if (!NativeAdManager.isAdReady(id)) {
                            if (reload) NativeAdManager.requestAd(id)
                            continue
                        } else {
                            ad = NativeAdManager.getAdInfo(id, reload)
                            if (ad == null) break
                            else {
                                ad!!.placementId = id
                                break
                            }
                        }
                    }
                }

            }
        }
        return ad
    }

    /**
     * Requests each not-ready id of the group with load as its callback until it reaches a ready
     * id, where it calls load(true) and stops. load can therefore run several times: once per
     * request issued, plus once for the ready id. If neither name has a group, nothing is
     * requested and load never runs.
     */
    fun preloadAd(
        native: String,
        default: String = "",
        adExtras: AdExtras? = null,
        load: ((success: Boolean) -> Unit)? = null
    ) {
        placementGroups[native].let { placements ->
            if (placements == null) {
                placementGroups[default].let { placements2 ->
                    if (placements2 != null) {
                        for (id in placements2) {
                            if (id.contains("banner")) {
                                if (!AdGate.isAdReady(id)) {
                                    AdGate.requestAd(id, null, callback = load)
                                    continue
                                } else {
                                    load?.invoke(true)
                                    break
                                }
                            } else {
                                if (!NativeAdManager.isAdReady(id)) {
                                    NativeAdManager.requestAd(id, null, callback = load)
                                    continue
                                } else {
                                    load?.invoke(true)
                                    break
                                }
                            }
                        }
                    }
                }
            } else {
                // Native ids go through this package's NativeAdManager, which calls load(false) at
                // once while native ads are disabled.
                for (id in placements) {
                    if (id.contains("banner")) {
                        if (!AdGate.isAdReady(id)) {
                            AdGate.requestAd(id, null, callback = load)
                            continue
                        } else {
                            load?.invoke(true)
                            break
                        }
                    } else {
                        if (!NativeAdManager.isAdReady(id)) {
                            NativeAdManager.requestAd(id, null, callback = load)
                            continue
                        } else {
                            load?.invoke(true)
                            break
                        }
                    }
                }
            }
        }
    }
}
