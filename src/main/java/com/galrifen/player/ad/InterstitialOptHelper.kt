/*
 * Decides whether to show an interstitial when the user switches pages, and keeps the counters
 * that limit those shows. onSwitchPage checks a remote switch and three limits stored in
 * AudioPreferences. If they allow it, it shows the first ready interstitial id read from a bundled
 * asset. interstitialShown marks a show started by onSwitchPage so that recordInterstitial can
 * tell those shows apart from others. getCurrentFragmentName labels the screen on top of the
 * activity stack.
 */
package com.galrifen.player.ad

import androidx.navigation.fragment.FragmentNavigator
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.entity.PlacementListEntity
import com.galrifen.ad.remote.config.publish.RemoteConfig as AdRemoteConfig
import com.galrifen.au.player.ui.AudioPlayerDetailActivity
import com.galrifen.bs.CommonEnv
import com.galrifen.base.utils.JsonUtils
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.common.init.daysBetween
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.utils.AdUtils
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig

object InterstitialOptHelper {

    /**
     * True from the moment onSwitchPage tries a show until recordInterstitial runs or showAd
     * returns false.
     */
    var interstitialShown = false

    /**
     * Filled once from the asset. If parsing yields nothing, it stays empty and the asset is read
     * again on the next call.
     */
    private val interstitialIds = mutableListOf<String>()

    @JvmStatic
    fun onSwitchPage(menuId: Int) {
        c.logInfo("InterstitialOptHelper", "onSwitchPage call")
        if (menuId == R.id.a3i || menuId == R.id.aeq) {
            c.logInfo("InterstitialOptHelper", "onSwitchPage skip ad cause splashFragment")
            return
        }
        Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
        val sectionNode = RemoteConfig.getSection("app_ad_control", "interstitial_show_rate_improve")
        val open = sectionNode.getInt("show_status", 0) == 1
        if (!open) return
        val installDays = AudioPreferences.getLong2("app_install_time").daysBetween()
        val count = AudioPreferences.getInt2("last_show_interstitial_count", 0)
        val dayInterval = AudioPreferences.getLong2("last_show_interstitial_time").daysBetween()
        // Blocks the show on the install day (installDays == 0), until dayInterval reaches
        // check_time + 1, and once count reaches show_max. With the defaults 0 and 1, a show needs
        // dayInterval of at least 1 and count of 0. With check_time 2, it needs dayInterval of at
        // least 3.
        if (installDays == 0 ||
            dayInterval < run {
                Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
                RemoteConfig.getSection("app_ad_control", "interstitial_show_rate_improve")
            }.getInt("check_time", 0) + 1 ||
            count >= run {
                Preconditions.checkNotNull(RemoteConfig.initConfig, "please call init method first")
                RemoteConfig.getSection("app_ad_control", "interstitial_show_rate_improve")
            }.getInt("show_max", 1)
        ) {
            c.logInfo("InterstitialOptHelper", "block switch interstitial dayInterval: $dayInterval, showCount: $count")
            return
        }
        if (interstitialIds.isEmpty()) {
            JsonUtils.fromJson(
                com.didiglobal.booster.instrument.sharedpreferences.io.b.readAsset(
                    CommonEnv.getContext(),
                    "ad_mediation_default_config"
                ),
                PlacementListEntity::class.java
            )?.run {
                adPlacements?.filter {
                    it.format == "interstitial"
                }?.map { it.id }?.run {
                    interstitialIds.addAll(this)
                }
            }
        }
        c.logInfo("InterstitialOptHelper", "onSwitchPage check interstitial")
        // Only the first ready id is tried: return@forEach skips a not-ready id, and the return
        // below ends the method whether or not showAd succeeds.
        interstitialIds.forEach {
            if (!AdRemoteConfig.isReady(it, false)) {
                return@forEach
            }
            c.logInfo("InterstitialOptHelper", "onSwitchPage show: $it")
            interstitialShown = true
            if (AdUtils.showAd(it)) {
                AudioPreferences.putInt2(
                    "last_show_interstitial_count",
                    AudioPreferences.getInt2("last_show_interstitial_count", 0) + 1
                )
            } else {
                interstitialShown = false
            }
            return
        }
    }

    @JvmStatic
    fun recordInterstitial(show: Boolean) {
        if (show) {
            c.logInfo("InterstitialOptHelper", "recordInterstitial")
            if (!interstitialShown) {
                AudioPreferences.putLong2("last_show_interstitial_time", System.currentTimeMillis())
                AudioPreferences.putInt2("last_show_interstitial_count", 0)
            }
        }
        interstitialShown = false
    }

    @JvmStatic
    fun getCurrentFragmentName(): String {
        val topActivity = ActivityStack.getInstance().getTopActivity()
        return if (topActivity == null) {
            "onBack"
        } else if (topActivity is MainActivity) {
            // A missing navController, a destination that is not a fragment, or any exception
            // gives "unKnowFrag".
            kotlin.runCatching {
                topActivity.navController?.currentDestination.run {
                    if (this is FragmentNavigator.Destination) {
                        // Drops everything up to the first dot, so "a.b.HomeFragment" gives
                        // "b.HomeFragment". A name with no dot is kept whole, since indexOf
                        // returns -1.
                        className.run { substring(indexOf(".") + 1) }
                    } else null
                }
            }.getOrNull() ?: "unKnowFrag"
        } else if (topActivity is AudioPlayerDetailActivity) {
            "MusicActivity"
        } else {
            "unKnowActivity"
        }
    }
}
