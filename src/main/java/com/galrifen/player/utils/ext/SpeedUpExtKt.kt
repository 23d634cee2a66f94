/*
 * Reads speed-up settings from the speed_control section of RemoteConfig for a DeeplinkBean,
 * picking keys by its cacheType, which the factories set to download or play; any other type
 * yields null, zero or no report. setExtra and reportSpeedUp share placementParams, so extras
 * stored first show up in later reports.
 */
package com.galrifen.player.utils.ext

import com.didiglobal.booster.instrument.c
import com.galrifen.player.manager.BillingManager
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.ensureValid

/**
 * Evaluated once on first access and then reused; the style falls back to only_ad_speed_up when
 * the key is missing.
 */
val speedUpStyle by lazy {
    ensureValid(RemoteConfig.appContext, "please call init method first")

    RemoteConfig.getSection("speed_control", "speed_up")
        .getString("download_speed_up_style", "only_ad_speed_up")
}

fun createDownloadSpeedUp(url: String?): DeeplinkBean {
    return DeeplinkBean(url, "download")
}

fun createPlaySpeedUp(url: String?): DeeplinkBean {
    return DeeplinkBean(url, "play")
}

/**
 * JvmName keeps these extension forms from clashing on the JVM with the top-level functions that
 * take the same String? argument.
 */
@JvmName("createDownloadSpeedUpOf") fun String?.createDownloadSpeedUp(): DeeplinkBean = createDownloadSpeedUp(this)

@JvmName("createPlaySpeedUpOf") fun String?.createPlaySpeedUp(): DeeplinkBean = createPlaySpeedUp(this)

/**
 * 获取缓存速度，配置值乘以1024
 */
fun DeeplinkBean.cacheSpeed() : Long{
    // Premium users get 0 at once, before any config is read.
    if (BillingManager.isPremium()) return 0
    val cacheSpeed = when (cacheType) {
        "download" -> {
            "download_cache_speed"
        }
        "play" -> {
            "play_cache_speed"
        }
        else -> null
    }
    // A speed is read only when the type also resolves to a reward placement; otherwise 0 is
    // returned.
    if (getSpeedUpRewardKey() != null && cacheSpeed != null){
        ensureValid(RemoteConfig.appContext, "please call init method first")
        val speed = RemoteConfig.getSection("speed_control", cacheSpeed).getLong("default", 0)
        c.logInfo("SpeedUpDeeplink", "getSpeedByDefault, speed=${speed}")
        // For example, a configured default of 50 returns 51200.
        return speed * 1024
    }
    return 0
}

fun DeeplinkBean.getSpeedUpRewardKey(): String? {
    val rewardKey = when (cacheType) {
        "download" -> {
            "download_speed_up_reward"
        }
        "play" -> {
            "play_speed_up_reward"
        }
        else -> null
    }
    // An unknown cacheType returns null without asking for a placement id.
    rewardKey ?: return null
    return getPlacementId(rewardKey)
}

fun DeeplinkBean.getSpeedUpCostCoins(): Int? {
    ensureValid(RemoteConfig.appContext, "please call init method first")

    val section = RemoteConfig.getSection("speed_control", "speed_up")
    // Both known types default to 200 coins when the key is missing; an unknown type gets -1,
    // which the check below turns into null.
    val costCoins =  when (cacheType) {
        "download" -> {
            section
                .getInt("download_speed_up_coins", 200)
        }
        "play" -> {
            section
                .getInt("play_speed_up_coins", 200)
        }
        else -> -1
    }
    // A negative value from config also becomes null, so callers get null both for unknown types
    // and for negative settings.
    return if (costCoins >=0){
        costCoins
    }else{
        null
    }
}

/**
 * 上报加速行为
 * @param act 行为类型
 * @param page 页面位置
 * @param obj 作用对象
 */
fun DeeplinkBean.reportSpeedUp(act: String, page: String?, obj: String? = null) {
    // Only the two known cache types are reported; any other type returns before placementParams
    // is read.
    val speedType = when (cacheType) {
        "download" -> "download_speed_up"
        "play" -> "play_speed_up"
        else -> null
    }
    speedType ?: return
    with(placementParams) {
        // These are the keys setExtra writes, so calling it first fills from and page_from in the
        // report.
        val from = get("from")
        val pageFrom = get("pageFrom")
        reportAction("speed_action",
            "type" to speedType,
            "act" to act,
            "page" to page,
            "object" to obj,
            "from" to from,
            "page_from" to pageFrom
        )
    }
}

/**
 * Both default to empty strings and are stored under the pageFrom and from keys that reportSpeedUp
 * reads back.
 */
fun DeeplinkBean.setExtra(from: String = "", pageFrom: String = "") {
    placementParams.put("pageFrom", pageFrom)
    placementParams.put("from", from)
}
