/*
 * Keeps a per-id expiry timestamp in AudioPreferences under the key id + "_expire_time". An id
 * counts as active only while that value is strictly later than CoinManager.getServerTime(), so an
 * expiry equal to now is already inactive. addExpireDays extends the expiry by whole days, and the
 * init block logs the stored expiries once, when the object is first used.
 */
package com.galrifen.player.manager

import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.init.CommonUtils

object RedeemManager {

    init {
        com.didiglobal.booster.instrument.c.logDebug(
            "RedeemManager",
            "init:  vipExpire = ${CommonUtils.formatDateTime(
                getExpireTime("vip")
            )}, " +
                    "transformExpire = ${CommonUtils.formatDateTime(
                        getExpireTime("popup_play")
                    )}, " +
                    "popupPlayExpire = ${CommonUtils.formatDateTime(
                        getExpireTime("transform")
                    )}"
        )
    }

    fun getExpireTime(id: String): Long {
        return AudioPreferences.getLong2("${id}_expire_time")
    }

    fun isActive(id: String): Boolean {
        val expireTime = getExpireTime(id)
        return expireTime > CoinManager.getServerTime()
    }

    //开通天数
    fun addExpireDays(id: String, days: Int) {
        val key = "${id}_expire_time"
        // The extension starts from the later of the stored expiry and the current server time, so
        // a lapsed or never-set entry restarts from now and an active one is lengthened. Example:
        // 3 days adds 3 × 86,400,000 = 259,200,000 ms; 24L keeps the product a Long.
        val time = AudioPreferences.getLong2(key).coerceAtLeast(CoinManager.getServerTime())
        AudioPreferences.putLong2(key, time + days * 24L * 3600 * 1000)
    }
}
