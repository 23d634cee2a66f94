/*
 * Drives the ad placements around one video player session through the PublishViewController
 * callbacks. showTip resets the session: it stores the source, the pull-up flag and the timing
 * config, starts a once-per-second timer, and preloads ads. setPanelState decides whether timer
 * seconds count. inflatePanel binds native ads into a container. hidePanel and isPanelShowing try
 * interstitials. isPlaying() ends the session and may open SplashActivity while an ExitSplashTask
 * shows the exit interstitial. Every placement key passes through getPlacementKey, which prefers
 * ids from currentSource, so the source set in showTip steers all later calls.
 */
package com.galrifen.player.audiohost

import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.Surface
import android.view.ViewGroup
import android.view.WindowManager
import androidx.core.view.updateLayoutParams
import com.didiglobal.booster.instrument.c
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.AdObject
import com.galrifen.ad.mediator.publish.wapper.NativeAdManager as MediatorAdManager
import com.galrifen.ad.remote.config.publish.RemoteConfig
import com.galrifen.bs.CommonEnv
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.ui.publish.PublishViewController
import com.galrifen.player.ad.AdInfo
import com.galrifen.player.ad.InterstitialOptHelper
import com.galrifen.player.ad.NativeAdManager
import com.galrifen.player.ad.OpenAdManager
import com.galrifen.player.ui.activities.SplashActivity
import com.galrifen.player.ui.widget.SkinNativeAdView
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.cacheSpeed
import com.galrifen.player.utils.ext.createPlaySpeedUp
import com.galrifen.player.utils.ext.launchCatch
import com.galrifen.recg.RecgConfig
import com.galrifen.recg.publish.ConfigFunction
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PlayerAdImpl : PublishViewController {

    /**
     * These fields are shared by every instance. isPlayerActive is true from showTip until
     * isPlaying() finishes its teardown. currentSource feeds both key resolution and ad params.
     * skipDownloadAd suppresses exactly one isPanelShowing call.
     */
    companion object {
        var isPlayerActive = false
        var currentSource: DeeplinkBean? = null
        var hasPullUpDuration = false
        var skipDownloadAd = false
    }

    /**
     * A value of -1 means the config gave no timing, and the timer starts only when both this and
     * intervalTime are above zero.
     */
    var firstShowDelay = -1     // 广告首次展示时间（秒）
    var intervalTime = -1       // 广告展示间隔（秒）
    var countdownSeconds = 5    // 业务层倒计时（秒）
    private var isPlaying = false
    /**
     * Counts seconds spent in active playback since the last showTip started the timer.
     */
    var showCount = 0
    /**
     * Holds elapsedRealtime milliseconds, compared against play_wait_time in isPlaying().
     */
    private var playerCreatedTime = 0L // 记录播放器创建时间
    private var isPullUp = false
    private var timerJob: Job? = null
    var timingListener: ((Int) -> Unit)? = null
    /**
     * This is written only when control_status is 1. When true, an exit within play_wait_time of
     * creation skips the exit interstitial.
     */
    private var isChannelAllowed = false

    /**
     * The config is fetched once per instance, on first use.
     */
    private val pauseNativeConfig: ConfigFunction by lazy(ConfigProvider.pauseNativeProvider)

    private val exitInterstitialConfig by lazy(ConfigProvider.exitInterstitialProvider)

    /**
     * Holds a width and height pair in pixels from getDimension.
     */
    private val largeDimens by lazy(SmallSizeProvider.largeSizeProvider)

    private val smallDimens by lazy(SmallSizeProvider.smallSizeProvider)

    // 0、1: 暂停原生; 2: 切换原生; 3: 退出插屏; 4: 下载插屏; 5: 计时结束插屏
    private fun getPlacementKey(actionCode: Int): String = when (actionCode) {
        0, 1 -> resolvePauseNativeKey("invideo_pause_native")
        2 -> resolvePauseNativeKey("video_switch_native")
        3 -> resolveExitInterstitialKey(if (isPullUp) "outvideo_exit_interstitial" else "invideo_exit_interstitial")
        4, 5 -> resolveExitInterstitialKey("")
        else -> ""
    }

    override fun setPanelState(isPlaying: Boolean, isFloat: Boolean, isBg: Boolean) {
        c.logInfo("PlayerAdImpl", "stateChange -> isPlaying: $isPlaying, isFloat: $isFloat, isBg: $isBg")
        // Only foreground, non-floating playback counts, which is what gates the timer's
        // showCount.
        this.isPlaying = isPlaying && !isFloat && !isBg
        if (!this.isPlaying) return

        // 播放期间继续准备广告用于退出时展示
        val key = getPlacementKey(3)
        // Each switch into playback re-prepares the exit interstitial, so it is ready when the
        // player closes.
        AdUtils.instance.prepareWithParams(key, currentSource?.getAdParams())
    }

    override fun hidePanel() {
        c.logInfo("PlayerAdImpl", "onTimingEnd -> ")
        // Shows the timed interstitial (code 5) once the countdown finishes.
        tryShowAd(5)
    }

    override fun inflatePanel(
        actionCode: Int,
        container: ViewGroup,
        isCanShowAd: () -> Boolean,
        clickCallback: (Boolean) -> Unit,
    ) {
        //先从缓存找一波，但是只有原生广告
        val cacheAdInfo = container.tag as? AdInfo
        // bindNativeAd stores the ad in the container tag, so an ad already shown there is rebound
        // without a new request.
        if (cacheAdInfo != null && isCanShowAd()) {
            bindNativeAd(actionCode, container, cacheAdInfo, clickCallback)
            return
        }
        val placementKey = getPlacementKey(actionCode)
        // invideo_pause_native: 0关闭，1开启 （默认开启）
        if (placementKey == "invideo_pause_native" && pauseNativeConfig.getInt("status", 1) == 0) return
        // Pause codes 0 and 1 never request here. They are served only from the tag cache. Other
        // codes request unless the key names a banner.
        if (actionCode != 0 && actionCode != 1 && !placementKey.contains("banner")) {
            // The callback ignores success and instead checks whether getAdInfo returns an ad and
            // the caller still allows showing.
            NativeAdManager.requestAd(placementKey) { success ->
                if (isCanShowAd()) {
                    val adInfo = NativeAdManager.getAdInfo(placementKey, reload = true)
                    if (adInfo != null)
                        bindNativeAd(actionCode, container, adInfo, clickCallback)
                }
            }
        }
    }

    override fun showTip(opId: String?, actionCode: String?, isPullUp: Boolean) {
        c.logInfo("PlayerAdImpl", "onPlayerCreate -> from: $opId referrer: $actionCode, isPullUp: $isPullUp")
        // Marks the start of a player session. The log names this onPlayerCreate.
        isPlayerActive = true
        playerCreatedTime =
            SystemClock.elapsedRealtime() // 记录创建时间（使用SystemClock.elapsedRealtime()更可靠）
        this.isPullUp = isPullUp

        val params = actionCode.createPlaySpeedUp()
        // Set only for pull-up launches whose params report a positive cacheSpeed.
        hasPullUpDuration = isPullUp && params.cacheSpeed() > 0
        currentSource = params

        // 设置广告参数
        val key = resolveExitInterstitialKey("")
        // Timing config is looked up under the exit-interstitial key, defaulting to 5 seconds of
        // countdown.
        val config = RecgConfig.getConfig("app_ad_control", key)
        firstShowDelay = config.getInt("first_time", -1)
        intervalTime = config.getInt("interval_time", -1)
        countdownSeconds = config.getInt("countdown_value", 5)

        c.logInfo("PlayerAdImpl", "setupParams -> firstShow: $firstShowDelay, interval: $intervalTime")

        // 启动显示计时器
        if (firstShowDelay > 0 && intervalTime > 0) {
            showCount = 0
            // Cancelling first keeps repeated showTip calls from stacking timers.
            timerJob?.cancel()
            // Ticks every second on the main thread until isPlaying() cancels the job. Paused
            // seconds are skipped, not counted.
            timerJob = MainScope().launch {
                while (isActive) {
                    delay(1000)
                    if (isPlaying) {
                        showCount++
                        notifyTiming()
                    }
                }
            }
        }

        //尝试准备退出视频开屏广告
        MainScope().launch {
            // isChannelAllowed is updated only when the control switch is on.
            if (ExitSplashTask.isControlOn(exitInterstitialConfig)) {
                isChannelAllowed =
                    ExitSplashTask.channelAllowed(exitInterstitialConfig, opId)
            }

            // Waits a second before preloading the exit interstitial and the switch native.
            delay(1000)
            c.logInfo("PlayerAdImpl", "loadAd")
            AdUtils.instance.prepareWithParams(getPlacementKey(3), currentSource?.getAdParams())
            NativeAdManager.requestAd(getPlacementKey(2), currentSource?.getAdParams())
        }
    }

    override fun isPanelShowing(): Boolean {
        c.logInfo("PlayerAdImpl", "onVideoDownload -> ")
        // Consumes the one-shot skip flag, then resets it so the next download shows normally.
        if (skipDownloadAd) {
            skipDownloadAd = false
            return false
        }
        return tryShowAd(4)
    }

    override fun setProgressListener(listener: (Int) -> Unit) {
        this.timingListener = listener
    }

    override fun isPlaying(): Boolean {
        // Teardown: it drops the listener, stops the timer and cancels pending pause and switch
        // loads. It always returns false.
        this.timingListener = null

        timerJob?.cancel()
        MediatorAdManager.cancelPending(getPlacementKey(0)) // 取消内部暂停
        MediatorAdManager.cancelPending(getPlacementKey(2))
        // This early return leaves isPlayerActive and currentSource unchanged.
        if (isPullUp && !OpenAdManager.canShowExitAd()) return false

        // The default 3 gives 3000 ms. With the channel allowed, an exit 2000 ms after creation
        // skips everything below.
        val waitTime = exitInterstitialConfig.getInt("play_wait_time", 3) * 1000
        if (!(isChannelAllowed && SystemClock.elapsedRealtime() - playerCreatedTime < waitTime)) {

            val placementKey = getPlacementKey(3)
            val success = RemoteConfig.isReady(placementKey)
            val (ad, placement) = RemoteConfig.resolveAd(placementKey, false)
            val adPlatform = ad?.getNetworkName()

            c.logInfo("PlayerAdImpl", "delayWithSplash onPlayerDestroy, adPlatform: $adPlatform canShow: $success")
            // Passed by reference so ExitSplashTask knows whether the ad_break splash was opened.
            val forceBreak = Ref.BooleanRef()
            if (success && isPullUp && adPlatform != null) {
                // exitSplashRule is a slash-separated list. "all" or the ad's network name opens
                // SplashActivity with from=exit_video.
                val ruleIds = OpenAdManager.exitSplashRule.split("/")
                if (ruleIds.any { it == "all" || it == adPlatform }) {
                    ActivityStack.getInstance().getTopActivity()?.let {
                        it.startActivity(Intent(it, SplashActivity::class.java).putExtra("from", "exit_video"))
                    }
                }
            } else if (success && adPlatform != null) {
                // Only non-pull-up exits check ad_break. A value of 1 opens the splash and makes
                // the task wait longer.
                val useForceBreak = RecgConfig.getConfig("app_ad_control", "video_exit")
                if (useForceBreak.getInt("ad_break", 0) == 1) {
                    forceBreak.element = true
                    ActivityStack.getInstance().getTopActivity()?.let {
                        it.startActivity(Intent(it, SplashActivity::class.java).putExtra("from", "ad_break"))
                    }
                }
            }

            // The task runs whenever the wait-time gate passes, even when the ad was not ready.
            MainScope().launchCatch {
                ExitSplashTask(forceBreak, ad, placementKey, ad to placement).invoke()
            }
        }

        isPlayerActive = false
        currentSource = null
        return false
    }

    /**
     * Only the switch native (code 2) is reported supported, and only when its placement is ready.
     */
    override fun isSupportedAction(actionCode: Int): Boolean = when (actionCode) {
        2 -> MediatorAdManager.isReady(getPlacementKey(actionCode))
        else -> false
    }

    /**
     * Shows the resolved exit interstitial after a short delay and records the outcome.
     */
    class ExitSplashTask(
        private val forceBreak: Ref.BooleanRef,
        private val ad: AdObject?,
        private val placementKey: String,
        private val pp: Pair<AdObject?, String?>,
    ) {
        companion object {
            fun isControlOn(config: ConfigFunction): Boolean =
                config.getInt("control_status", 0) == 1

            /**
             * && binds tighter than ||. The default list "1" matches "123" but not null.
             * "all_channel" matches any channel, including null.
             */
            fun channelAllowed(config: ConfigFunction, channel: String?): Boolean =
                config.getString("channel", "1").split(",").any {
                    channel != null && channel.startsWith(it) || it == "all_channel"
                }
        }

        suspend operator fun invoke() {
            // 已跳转 ad_break 开屏时多等待一会
            if (forceBreak.element) {
                // The ad_break splash was already launched, so it waits 1000 ms instead of 500.
                delay(1000)
            } else {
                delay(500)
            }
            // Falls back to the application context when no activity is current.
            val context = ActivityStack.instance.currentActivity ?: CommonEnv.getContext()
            val can = RemoteConfig.showResolvedAd(ad, placementKey, context, false, pp.second)
            InterstitialOptHelper.recordInterstitial(can)
            if (can) {
                c.logInfo("PlayerAdImpl", "delayWithSplash onPlayerDestroy")
                OpenAdManager.updateVideoExitAdTime()
            } else {
                // When nothing was shown, the SplashActivity instance is cleared.
                SplashActivity.clearInstance()
            }
        }
    }

    private fun resolvePauseNativeKey(default: String): String {
        // Both pause codes and the switch code look up the same "outvideo_pause_native" id.
        return currentSource?.getPlacementId("outvideo_pause_native") ?: default
    }

    private fun resolveExitInterstitialKey(default: String = ""): String {
        return currentSource?.getPlacementId("outvideo_exit_interstitial") ?: default
    }

    private fun bindNativeAd(
        actionCode: Int,
        container: ViewGroup,
        adInfo: AdInfo,
        clickCallback: (Boolean) -> Unit,
    ) {
        // The tag caches the ad for inflatePanel's reuse path. Scale is reset to 1.
        container.tag = adInfo
        container.scaleX = 1f
        container.scaleY = 1f
        // Only pause ads are resized, and they get the large dimensions.
        if (actionCode == 0 || actionCode == 1) {
            container.updateLayoutParams {
                width = largeDimens.first.toInt()
                height = largeDimens.second.toInt()
            }
        }
        // Pause ads use h6. Others use k5 at rotation 0 or 180 and k4 otherwise.
        val largeLayoutId = when {
            actionCode == 0 || actionCode == 1 -> R.layout.h6
            else -> if ((CommonEnv.getContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation in listOf(
                    Surface.ROTATION_0,
                    Surface.ROTATION_180
                )
            ) R.layout.k5 else R.layout.k4
        }
        // Inflated without attaching, then added. Existing children of the container stay in
        // place.
        val adView = LayoutInflater.from(container.context).inflate(largeLayoutId, container, false)
        container.addView(adView)
        (adView.findViewById<SkinNativeAdView>(R.id.wp))?.let { nativeAd ->
            nativeAd.from = when (actionCode) {
                0 -> "invideo_pause_native"
                1 -> "outvideo_pause_native"
                else -> null
            }
            nativeAd.setupAd(adInfo)
            nativeAd.setOnAdActionListener(NativeAdView.NativeAdActionListener(clickCallback))
        }
    }

    /** return true if ad is shown */
    private fun tryShowAd(actionCode: Int): Boolean {
        val key = getPlacementKey(actionCode)
        var r = false
        if (key.isNotEmpty()) {
            r = AdUtils.instance.showAd(key)
            //播放期间继续准备广告用于退出时展示
            AdUtils.instance.prepareWithParams(key, currentSource?.getAdParams())
        }
        return r
    }

    /** 每秒计时回调：临近展示时按剩余秒数通知倒计时 */
    private suspend fun notifyTiming() {
        coroutineScope {
            val elapsed = showCount - firstShowDelay
            val remain = if (elapsed <= 0) -elapsed else (intervalTime - elapsed % intervalTime) % intervalTime
            if (remain <= countdownSeconds) timingListener?.invoke(remain)
        }
    }

    /**
     * A function object fed to lazy. Its private constructor limits it to index 0 (exit control)
     * and index 1 (pause native).
     */
    private class ConfigProvider private constructor(index: Int) : () -> ConfigFunction {
        companion object {
            val exitInterstitialProvider = ConfigProvider(0)
            val pauseNativeProvider = ConfigProvider(1)
        }

        private val pick = when (index) {
            0 -> {
                { RecgConfig.getConfig("app_ad_control", "video_exit_interstitial_control") }
            }

            1 -> {
                { RecgConfig.getConfig("app_ad_control", "invideo_pause_native") }
            }

            else -> throw IllegalArgumentException()
        }

        override fun invoke(): ConfigFunction = pick()
    }

    /**
     * Both sizes share the ox width and differ only in height: ns for small, oe for large.
     */
    private class SmallSizeProvider private constructor(
        private val sizeIndex: Int,
    ) : () -> Pair<Float, Float> {
        companion object {
            val smallSizeProvider = SmallSizeProvider(0)
            val largeSizeProvider = SmallSizeProvider(1)
        }

        override fun invoke(): Pair<Float, Float> {
            val widthDimen = CommonEnv.getContext().resources.getDimension(R.dimen.ox)
            val heightDimen = CommonEnv.getContext().resources.getDimension(
                when (sizeIndex) {
                    0 -> R.dimen.ns
                    else -> R.dimen.oe
                },
            )
            return widthDimen to heightDimen
        }
    }

}
