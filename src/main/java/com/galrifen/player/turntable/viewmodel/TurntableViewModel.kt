/*
 * Drives a lucky-spin wheel: it picks each spin's winning slot, extra rotation and reward, and
 * tracks daily and lifetime spin counts and daily interstitial limits in AudioPreferences. Changes
 * are reported through fireEvent. Remote config supplies the spin duration, slot weights, scripted
 * new-user outcomes and lucky-bag timing, and is read lazily, so RemoteConfig must be initialized
 * before first use. recordRotate bumps the lifetime count that both getRotationInfo and
 * getTargetAddRotation read, so each recorded spin moves the scripted outcomes and the lucky-bag
 * schedule forward.
 */
package com.galrifen.player.turntable.viewmodel

import android.content.Context
import android.text.format.DateUtils
import android.util.Log
import com.lib.mvvm.vm.AndroidViewModel
import com.galrifen.ad.remote.config.InterstitialAdConfig
import com.galrifen.player.ad.AdManager
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.reportAction
import com.galrifen.player.utils.ext.recordCurrent
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import java.util.HashMap

open class TurntableViewModel(context: Context) : AndroidViewModel(context) {

    var serverTime = 0L
    /**
     * Reward-video placement checked by getTargetAddRotation; a lucky-bag spin is scheduled only
     * while it is loaded.
     */
    val adReward = "lucky_spin_rewardvideo"

    /**
     * Spin length in milliseconds, default 10 s; getRotationInfo uses it in whole seconds, so
     * 10500 counts as 10.
     */
    val rotateDuration by lazy {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        RemoteConfig.instance.getConfig("turntable", "rotate_info").getLong("rotate_duration", 10 * 1000L)
    }

    /**
     * Reward for each wheel slot, indexed in 45-degree steps: slot 0 pays 500, slot 3 pays 30 and
     * slot 6 pays 0.
     */
    private val rewardInfo = listOf(500, 10, 100, 30, 200, 50, 0, 20)

    /**
     * Scripted slot indices for a user's first spins, indexed by lifetime spin count; an
     * unparsable entry becomes slot 1, so "2,x" yields [2, 1].
     */
    private val rewardConfig by lazy {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val getString =
            RemoteConfig.instance.getConfig("turntable", "switch").getString("new_user_coins", "2,5,7,2,3")
        val list = getString.split(",").map { it.toIntOrNull() ?: 1 }
        Log.d(TAG, "rewardConfig = $list")
        list
    }

    /**
     * Percentage weights for the eight slots. Any list whose length is not 8, including an empty
     * setting that parses to [0], falls back to defaults that sum to 100. Unparsable entries weigh
     * 0.
     */
    private val wheelConfig by lazy {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val getString = RemoteConfig.instance.getConfig("turntable", "probability").getString("probability_value", "")
        val list = getString.split(",").map {
            it.toFloatOrNull() ?: 0f
        }
        val result = if (list.isEmpty() || list.size != 8) {
            listOf(1f, 10f, 17f, 31f, 1f, 30f, 0f, 10f)
        } else {
            list
        }
        Log.d(TAG, "wheelConfig = $result")
        result
    }

    /**
     * Lucky-bag schedule as (first spin, interval); unparsable entries become 5 and missing ones 3
     * and 4, so "6" yields (6, 4).
     */
    private val luckyBagConfig by lazy {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val getString =
            RemoteConfig.instance.getConfig("turntable", "rotate_info").getString("lucky_bag", "3,4")
        val list = getString.split(",").map { it.toIntOrNull() ?: 5 }
        Log.d(TAG, "rewardConfig = $list")
        val start = list.getOrNull(0) ?: 3
        val interval = list.getOrNull(1) ?: 4
        start to interval
    }

    /**
     * Allows the capped interstitial only while it is below the daily show limit and past the
     * cooldown. The stored count is treated as 0 once the last show is not today. With cd 30, a
     * show at time T blocks until T + 30000 ms.
     */
    private fun checkCanShowWheelAd(): Boolean {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val configAdControl = RemoteConfig.instance.getConfig("app_ad_control", "lucky_spin_interstitial")
        val maxCountOfDay =
            configAdControl.getInt(if (InterstitialAdConfig.isNewUser) "max_new" else "max_old", 15)
        val cdTimeSecond =
            configAdControl.getInt(if (InterstitialAdConfig.isNewUser) "cd_new" else "cd_old", 30)
        val showCount = if (DateUtils.isToday(AudioPreferences.getLong2(WHEEL_AD_SHOW_TIME))) AudioPreferences.getInt2(WHEEL_AD_SHOW_COUNT, 0) else 0
        val showTime = AudioPreferences.getLong2(WHEEL_AD_SHOW_TIME)
        Log.d(
            TAG,
            "checkCanShowWheelAd -> configMax: $maxCountOfDay, configCd: $cdTimeSecond, " +
                "showCount: $showCount, showTime: ${CommonUtils.formatDateTime(showTime)}"
        )
        if (showCount >= maxCountOfDay) {
            Log.d(TAG, "checkCanShowWheelAd -> block by subMax")
            logShowBlock("sub_max")
            return false
        }
        if (System.currentTimeMillis() < showTime + cdTimeSecond * 1000) {
            Log.d(TAG, "checkCanShowWheelAd -> block by subCd")
            logShowBlock("sub_cd")
            return false
        }
        return true
    }

    /**
     * Returns (total degrees to rotate, landing angle, reward). A scripted index in range wins;
     * otherwise a weighted draw is taken. With default weights and a point of 40, the running sum
     * goes 1, 11, 28, 59 and stops at slot 3. With a 10 s duration that gives (4320 - 135 = 4185f,
     * 135, 30).
     */
    fun getRotationInfo(): Triple<Float, Int, Int> {
        var rotateIndex = getConfigRotation()
        if (rotateIndex < 0 || rotateIndex >= wheelConfig.size) {
            // The point lies in [0, 100); if the weights sum to less, the walk stops at slot 7
            // instead of running past the list.
            val randomPoint = Math.random() * 100
            rotateIndex = 0
            var value = wheelConfig[0]
            // walk the cumulative probabilities until they cover the random point
            while (value < randomPoint && rotateIndex < wheelConfig.size - 1) {
                rotateIndex++
                value += wheelConfig[rotateIndex]
            }
        }
        return Triple((2 + rotateDuration / 1000) * 360L - 45f * rotateIndex, rotateIndex * 45, rewardInfo[rotateIndex])
    }

    /**
     * Daily spin limit: the configured rotate_max, default 15, plus extra spins granted today.
     */
    fun getMaxRotateCount(): Int {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        return RemoteConfig.instance.getConfig("turntable", "rotate_info")
            .getInt("rotate_max", 15) + getRotateCountExtra()
    }

    /**
     * Extra spins from addExtraRotateCount count only while CommonUtils.isSameDayOrNow accepts
     * their timestamp; after that they are ignored, not cleared.
     */
    private fun getRotateCountExtra(): Int {
        val today =
            CommonUtils.isSameDayOrNow(AudioPreferences.getLong2(EXTRA_ROTATE_ADD_TIME), 0, 1)
        return if (today) {
            AudioPreferences.getInt2(EXTRA_ROTATE_COUNT, 0)
        } else {
            0
        }
    }

    /** 今日已转动次数 */
    fun getTodayRotateCount() = AudioPreferences.getInt2(ROTATE_COUNT, 0).let {
        // The stored count is never reset here; it is simply reported as 0 once the last spin time
        // fails the same-day check.
        val today =
            CommonUtils.isSameDayOrNow(AudioPreferences.getLong2(LAST_ROTATE_TIME), 0, 1)
        if (today) it else 0
    }

    /** 活动加的积分 */
    fun addCredits(credit: Int) {
        CoinManager.addCoins(credit, "spin_reward_dialog")
        fireEvent("event_credits_change", CoinManager.coinsCount)
    }

    /** Credits for watching the reward video: a fixed 100. */
    fun getRewardCredits() = 100

    /** Credits in an opened lucky bag: one of six amounts with equal odds. */
    fun getLuckyBagReward() = arrayOf(77, 88, 99, 101, 128, 171)[java.util.Random().nextInt(6)]

    /** 抽转盘转动次数 */
    fun addExtraRotateCount(value: Int) {
        // Adds to today's extra spins, or restarts at value when the last grant was on another
        // day, then restamps the grant time. The event carries spins used, not the new limit.
        val today =
            CommonUtils.isSameDayOrNow(AudioPreferences.getLong2(EXTRA_ROTATE_ADD_TIME), 0, 1)
        val count = if (today) AudioPreferences.getInt2(EXTRA_ROTATE_COUNT, 0) + value else value
        AudioPreferences.putInt2(EXTRA_ROTATE_COUNT, count)
        EXTRA_ROTATE_ADD_TIME.recordCurrent()
        fireEvent("event_rotate_change", getTodayRotateCount())
    }

    /**
     * Folds a rotation to at most 180 degrees forward by turning anything past 180 backwards, e.g.
     * 210 becomes -150.
     */
    private fun getActAddRotate(rotateAddTotal: Int) =
        if (rotateAddTotal > 180) rotateAddTotal - 360 else rotateAddTotal

    /**
     * Scripted slot for the next spin while the lifetime count is inside rewardConfig, else -1 so
     * getRotationInfo draws at random.
     */
    private fun getConfigRotation(): Int {
        val totalRotate = AudioPreferences.getInt2(TOTAL_ROTATE_COUNT, 0)
        return if (totalRotate < rewardConfig.size) {
            rewardConfig[totalRotate]
        } else {
            -1
        }
    }

    fun getGameUrl(): String {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        return RemoteConfig.instance.getConfig("turntable", "game")
            .getString("link_url", "http://games.example/game_jump/index.html")
    }

    /**
     * True only when game_control is exactly 1; the default 0 hides the icon.
     */
    fun isShowGameIcon(): Boolean {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        return 1 == RemoteConfig.instance.getConfig("turntable", "game").getInt("game_control", 0)
    }

    /**
     * Picks an added rotation and a code for the next spin, in priority order. The lucky-bag test
     * uses the spin about to happen, so with (3, 4) spins 3, 7, 11 and so on turn +90 with code 0
     * when a video is loaded. That test comes first, so it can even override a scripted spin.
     * Scripted spins otherwise give 360 and -1. Next, a +90 that lands on a full turn without a
     * video shifts +135 (270 gives 405, folded to 45) with code 30. A ready interstitial gives 360
     * and -1. Anything else gives +45 with code 20.
     */
    fun getTargetAddRotation(currentTotalRotateAdd: Int): Pair<Int, Int> {
        val totalRotate = AudioPreferences.getInt2(TOTAL_ROTATE_COUNT, 0)
        Log.d(TAG, "totalRotate: ${totalRotate + 1}, luckyBagConfig: $luckyBagConfig")
        when {
            (totalRotate + 1 - luckyBagConfig.first) % luckyBagConfig.second == 0 &&
                AdManager.isRewardLoaded(adReward) -> {
                return getActAddRotate(currentTotalRotateAdd + 90) to 0
            }
            totalRotate < rewardConfig.size -> {
                return 360 to -1
            }
            (currentTotalRotateAdd + 90) % 360 == 0 &&
                !AdManager.isRewardLoaded(adReward) -> {
                return getActAddRotate(currentTotalRotateAdd + 135) to 30
            }
            haveTurntableAd() -> {
                return 360 to -1
            }
            else -> {
                return getActAddRotate(currentTotalRotateAdd + 45) to 20
            }
        }
    }

    /**
     * True when either interstitial placement tried by showTurntableAd is ready.
     */
    private fun haveTurntableAd() =
        AdUtils.isAdReady("lucky_spin_admob_interstitial") || AdUtils.isAdReady(
            "lucky_spin_interstitial"
        )

    /**
     * Pushes the invite count, coin balance and today's spin count so observers start from the
     * stored values.
     */
    fun init() {
        val count = CoinManager.inviteCount
        CoinManager.run {
            fireEvent("net_finish", count)
            fireEvent("event_credits_change", coinsCount)
            fireEvent("event_rotate_change", getTodayRotateCount())
        }
    }

    fun prepareTurntableAd() {
        AdUtils.run {
            clearAd("lucky_spin_admob_interstitial", false)
            clearAd("lucky_spin_interstitial", true)
        }
    }

    /**
     * Reads today's count before restamping LAST_ROTATE_TIME, so a count left from an earlier day
     * restarts at 1 instead of being continued. The lifetime total is bumped last and advances the
     * scripted and lucky-bag schedules.
     */
    fun recordRotate() {
        AudioPreferences.putInt2(ROTATE_COUNT, getTodayRotateCount() + 1)
        LAST_ROTATE_TIME.recordCurrent()
        fireEvent("event_rotate_change", AudioPreferences.getInt2(ROTATE_COUNT, 0))
        AudioPreferences.putInt2(TOTAL_ROTATE_COUNT, AudioPreferences.getInt2(TOTAL_ROTATE_COUNT, 0) + 1)
    }

    /**
     * Tries the first placement with no cap. Only if it does not show are the daily limit and
     * cooldown checked for the second placement, and only a shown second placement is counted.
     */
    fun showTurntableAd(): Boolean {
        val showAdMobAd = AdUtils.showAd("lucky_spin_admob_interstitial", false)
        if (showAdMobAd) {
            return true
        } else {
            if (checkCanShowWheelAd()) {
                val showPlacementAd = AdUtils.showAd("lucky_spin_interstitial", true)
                if (showPlacementAd) {
                    recordAdShow()
                }
                return showPlacementAd
            }
        }
        return false
    }

    private fun logShowBlock(status: String, from: String = "lucky_spin_interstitial") {
        reportAction(
            "ad_interstitial_show",
            "result" to "block",
            "from" to from,
            "status" to status
        )
    }

    /**
     * Restarts the daily count at 1 when the last show was not today, then stamps the current time
     * for the cooldown check.
     */
    private fun recordAdShow() {
        val count = AudioPreferences.getInt2(WHEEL_AD_SHOW_COUNT, 0)
        val newCount = if (DateUtils.isToday(AudioPreferences.getLong2(WHEEL_AD_SHOW_TIME))) {
            count + 1
        } else {
            1
        }
        Log.d(TAG, "recordAdShow -> showCount: $newCount")
        AudioPreferences.putInt2(WHEEL_AD_SHOW_COUNT, newCount)
        AudioPreferences.putLong2(WHEEL_AD_SHOW_TIME, System.currentTimeMillis())
    }

    /**
     * Sends one lucky_spin_action event; optional fields are added only when non-null, and count
     * is sent as text.
     */
    fun statistic(
        act: String,
        `object`: String,
        pageFrom: String? = null,
        status: String? = null,
        count: Int? = null
    ) {
        EventTracker.getInstance().logEventMap("lucky_spin_action", HashMap<String, String>()
            .apply {
                put("act", act)
                put("object", `object`)
                pageFrom?.run { put("page_from", this) }
                status?.run { put("status", this) }
                count?.run { put("count", count.toString()) }
            })
    }

    /**
     * Preference keys: the WHEEL_AD pair holds the capped interstitial's daily count and last show
     * time, and the rotate keys hold today's spins, their timestamps, extra grants and the
     * lifetime total.
     */
    companion object {
        private const val TAG = "TurntableViewModel"
        private const val WHEEL_AD_SHOW_COUNT = "wheel_ad_show_count"
        private const val WHEEL_AD_SHOW_TIME = "wheel_ad_last_show_time"
        private const val EXTRA_ROTATE_ADD_TIME = "extra_rotate_add_time"
        private const val EXTRA_ROTATE_COUNT = "extra_rotate_count"
        private const val ROTATE_COUNT = "rotate_count"
        private const val LAST_ROTATE_TIME = "last_rotate_time"
        private const val TOTAL_ROTATE_COUNT = "total_rotate_count"
    }
}
