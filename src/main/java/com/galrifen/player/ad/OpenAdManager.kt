/*
 * Decides whether to show a full-screen ad when the whole app process comes back to the
 * foreground, and preloads those ads when the process goes to the background. init registers the
 * object on the process lifecycle. onStop requests ads and clears openSource. onStart waits for
 * resume, then picks a deep-link ad, a back ad (interstitial or open ad, per remote config) or a
 * page-switch interstitial. Callers set shared mutable state between these events: openSource, the
 * skip flags and the elapsed-realtime stamps of the last deep-link and video-exit ads. The next
 * return reads that state.
 */
package com.galrifen.player.ad

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.provider.Settings
import android.text.format.DateUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.coroutineScope
import com.didiglobal.booster.instrument.c
import com.galrifen.au.player.ui.AudioPlayerDetailActivity
import com.galrifen.ad.remote.config.publish.RemoteConfig
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.ui.mvp.PlayerPresenter
import com.galrifen.player.audiohost.PlayerAdImpl
import com.galrifen.player.audiohost.PlayerSpeedUpImpl
import com.galrifen.player.common.QuantumApplication
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.opensource.OpenSourceItem
import com.galrifen.player.opensource.VideoDeepLinkOpener
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.activities.OpenAdActivity
import com.galrifen.player.ui.activities.SplashActivity
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.disableMainPageGate
import com.galrifen.player.utils.ext.enableMainPageGate
import com.galrifen.player.utils.ext.reportAction
import com.galrifen.recg.ConfigCenter
import com.galrifen.recg.ConfigChecks
import com.redefine.stringprog.ext.string2prog
import kotlinx.coroutines.delay

object OpenAdManager : LifecycleObserver {

    /**
     * Intent actions that open another app or a system screen. When an outgoing intent uses one,
     * the next return to the foreground skips the back ad instead of treating it as the user
     * leaving the app.
     */
    private val SKIP_INTERN_ACTION = listOf(
        Intent.ACTION_VIEW,
        Intent.ACTION_PICK,
        "com.android.camera.action.CROP",
        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Intent.ACTION_OPEN_DOCUMENT_TREE,
    )

    /**
     * Stays false until the first resume after init. That first resume only flips it, so the
     * launch itself never triggers a back ad.
     */
    private var isRestart = false

    /**
     * Set before onStart runs and cleared in onStop, so it describes only the current foreground
     * session. Null or the title "launcher" means the app was not pulled up by a deep link.
     */
    var openSource: OpenSourceItem? = null

    //外部有跳转
    private var skipTime = 0L
    private var skipType = ""
    /**
     * Set by the two skip methods and used once in onStart, which reports skipType with the time
     * since skipTime and then clears it.
     */
    private var skipShowOpenAd = false

    /**
     * Elapsed-realtime millis of the last successful deep-link ad. It is 0 until then, so the
     * cooldowns block only if the device booted less than one interval ago.
     */
    private var showDeepLinkAdTime = 0L
    private var showVideoExitAdTime = 0L
    /**
     * Set in onStop when the session was a deep-link pull-up, so the next back ad is reported as
     * deeplink_play_back. showBackAd clears it.
     */
    private var isDeepLinkPlayBack = false
    private val deeplinkAdInterval: Long by lazy {
        // The config gives seconds: the default 30 becomes 30000 ms, which is compared against
        // elapsedRealtime differences.
        openAdConfig.getLong("show_cd", 30) * 1000
    }
    private val exitOpenInterval: Long by lazy {
        openAdConfig.getLong("exit_open_cd", 30) * 1000
    }

    /**
     * True only when back_ad_switch is exactly 1; the default 0 leaves back ads off.
     */
    private val showBackAd: Boolean by lazy {
        ConfigChecks.checkNotNull(ConfigCenter.initParams, "please call init method first")
        ConfigCenter.instance.getFunction("app_ad_control", "ad_open_native")
            .getInt("back_ad_switch", 0) == 1
    }

    /**
     * Whether a back ad may appear while the player is active; off unless the config value is 1.
     */
    private val showWhenPlaying: Boolean by lazy {
        ConfigChecks.checkNotNull(ConfigCenter.initParams, "please call init method first")
        ConfigCenter.instance.getFunction("app_ad_control", "app_back_interstitial")
            .getInt("back_playing_show_status", 0) == 1
    }

    val openAdConfig by lazy {
        ConfigChecks.checkNotNull(ConfigCenter.initParams, "please call init method first")
        ConfigCenter.instance.getFunction("app_ad_control", "app_open_ad")
    }

    /**
     * Slash-separated network names, or "all", passed to delayWithSplash before a back or
     * deep-link interstitial.
     */
    val enterSplashRule by lazy {
        ConfigChecks.checkNotNull(ConfigCenter.initParams, "please call init method first")
        ConfigCenter.instance.getFunction("app_ad_control", "ad_legitimate")
            .getString("app_back_startpage", "all")
    }

    val exitSplashRule by lazy {
        ConfigChecks.checkNotNull(ConfigCenter.initParams, "please call init method first")
        ConfigCenter.instance.getFunction("app_ad_control", "ad_legitimate")
            .getString("out_interstitial_exitpage", "all")
    }

    /**
     * Eager, not lazy: it reads openAdConfig when the object is first initialized, so the
     * ConfigCenter init check runs the first time OpenAdManager is touched. A show_open_ad_first
     * value of 1 (the default) makes this false, so open ads go first; any other value puts the
     * interstitial first.
     */
    private val showInterstitialFirst = openAdConfig.getInt("show_open_ad_first", 1) != 1

    /**
     * Analytics pair naming how the app came forward: deeplink_back for a normal return,
     * deeplink_open when a deep-link source is set.
     */
    val deepLinkFrom: Pair<String, String>
        get() = Pair(
            "from",
            if (isNotDeepLinkPullUp()) "deeplink_back" else "deeplink_open"
        )

    private val openAdShowCount: Int
        get() = with(AudioPreferences) {
            val count = getInt("open_ad_show_count", 0)
            val timestamp = getLong("open_ad_show_time")
            // Daily cap counter: a stored count of 3 with yesterday's timestamp reads as 0, and
            // showOpenAd then writes 1 with a new timestamp.
            if (DateUtils.isToday(timestamp)) count else 0
        }

    private fun canShowNormalOpenAd(): Boolean {
        return openAdConfig.getInt("show_status", 1) == 1
    }

    @JvmStatic
    fun init() {
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    /**
     * Preloads the deep-link ad that onStart may show, using the interstitial or open-ad placement
     * to match showInterstitialFirst. The return inside let exits the whole function, so true
     * means a request was made. False (no source, or no placement id) lets onStop fall back to the
     * generic open ad.
     */
    private fun loadDeeplinkOpenAd(): Boolean {
        return PlayerAdImpl.currentSource?.let { source ->
            if (showInterstitialFirst) {
                source.getPlacementId("app_back_interstitial")?.let { pID ->
                    AdUtils.instance.prepareWithParams(pID, source.getAdParams())
                    return true
                }
            } else {
                source.getPlacementId("deeplink_app_open_ad")?.let { pID ->
                    NativeAdManager.requestAd(pID, source.getAdParams())
                    return true
                }
            }
            return false
        } ?: false
    }

    /**
     * Shows the generic app_open_ad through OpenAdActivity, gated by the show_status switch and
     * the daily show_max cap (default 5). The count and its timestamp are stored only when the
     * activity reports that it started.
     */
    private fun showOpenAd(activity: Activity, from: String): Boolean {
        if (!canShowNormalOpenAd()) {
            c.logInfo("OpenAdManager", "show open ad fail by switch close")
            return false
        }

        val currentCount = openAdShowCount
        val maxCount = openAdConfig.getInt("show_max", 5)
        c.logInfo("OpenAdManager", "open ad config count: $maxCount, act show count: $currentCount")
        if (currentCount >= maxCount) {
            c.logInfo("OpenAdManager", "show open ad fail by show more than max")
            return false
        }

        val isShow = OpenAdActivity.start(activity, "app_open_ad", null)
        if (isShow) {
            with(AudioPreferences) {
                putInt2("open_ad_show_count", currentCount + 1)
                putLong2("open_ad_show_time", System.currentTimeMillis())
            }
            reportAction(
                "open_ad",
                Pair("act", "show"),
                Pair("from", from),
                Pair("type", "open_ad")
            )
        }
        return isShow
    }

    /**
     * Checks two cooldowns measured with elapsedRealtime, so wall-clock changes don't affect them:
     * one since the last deep-link ad and one since the last video-exit ad. With defaults, a
     * deep-link ad 10 s after the previous one is blocked as open_cd.
     */
    fun canShowDeepLinkAd(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        if (currentTime - showDeepLinkAdTime < deeplinkAdInterval) {
            reportAction(
                "deeplink_open_ad",
                Pair("act", "block"),
                deepLinkFrom,
                Pair("result", "open_cd")
            )
            return false
        }
        if (currentTime - showVideoExitAdTime < exitOpenInterval) {
            reportAction(
                "deeplink_open_ad",
                Pair("act", "block"),
                deepLinkFrom,
                Pair("result", "open_exit_cd")
            )
            return false
        }
        return true
    }

    /**
     * Blocks exit ads for exitOpenInterval after the last deep-link ad; it uses the deep-link
     * timestamp, not showVideoExitAdTime.
     */
    fun canShowExitAd(): Boolean {
        val currentTime = SystemClock.elapsedRealtime()
        return (currentTime - showDeepLinkAdTime) >= exitOpenInterval
    }

    suspend fun delayWithSplash(
        stage: String,
        platform: String,
        passRule: String
    ) {
        // A rule like "admob/meta" with platform "meta" matches; "all" matches any platform.
        val delaySplash = passRule.split("/")
            .any { it == "all" || it == platform }

        if (delaySplash) {
            (ActivityStack.instance.getTopActivity() as? MainActivity)?.let {
                it.showSplash()
                delay(1000)
            }
        }
    }

    fun isActivityToShowAd(activity: Activity): Boolean {
        return activity is MainActivity || activity is AudioPlayerDetailActivity
    }

    fun isNotDeepLinkPullUp(): Boolean {
        return openSource == null || openSource?.title == "launcher"
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        c.logDebug("OpenAdManager", "onStart -> isRestart=$isRestart, isPullUp=${!isNotDeepLinkPullUp()}, skipAd=$skipShowOpenAd")
        // launchWhenResumed suspends the block until the process lifecycle reaches RESUMED, so the
        // checks see the activity that actually came forward. The order is: speed-up block,
        // first-start arm, deep-link ad, back ad or skip, then the page-switch interstitial for
        // other sources.
        ProcessLifecycleOwner.get().lifecycle.coroutineScope.launchWhenResumed {
            c.logDebug("OpenAdManager", "onResume -> isRestart=$isRestart, isPullUp=${!isNotDeepLinkPullUp()}, skipAd=$skipShowOpenAd")

            // Checked before isRestart because the call clears PlayerAdImpl.hasPullUpDuration,
            // which each return consumes once.
            if (shouldBlockOpenAdBySpeedUpDialog()) {
                c.logInfo("OpenAdManager", "intercept open ad by speed up")
                return@launchWhenResumed
            }

            if (!isRestart) {
                isRestart = true
                return@launchWhenResumed
            }

            // A current ad source with either deep-link placement id takes over: only the
            // deep-link ad path runs here, even if no ad ends up shown.
            PlayerAdImpl.currentSource?.takeIf {
                it.getPlacementId("app_back_interstitial").orEmpty().isNotEmpty() ||
                    it.getPlacementId("deeplink_app_open_ad").orEmpty().isNotEmpty()
            }?.let { adOption ->
                reportAction(
                    "deeplink_open_ad",
                    Pair("act", "start"),
                    deepLinkFrom
                )
                ActivityStack.instance.getTopActivity()?.let {
                    //使用了拉起选项，或者后台返回播放页才播
                    if (isActivityToShowAd(it) && canShowDeepLinkAd()) {
                        showDeepLinkOpenAd(it, adOption)
                    }
                    return@launchWhenResumed
                }
                return@launchWhenResumed
            }

            // Normal return from the background: show the back ad unless a recent external jump or
            // ad click set skipShowOpenAd. In that case the skip is reported and reset here, so
            // only one return is skipped.
            if (isNotDeepLinkPullUp()) {
                if (!skipShowOpenAd) {
                    ActivityStack.instance.getTopActivity()?.let {
                        if (isActivityToShowAd(it)) {
                            showBackAd(it)
                        }
                    }
                } else {
                    reportAction(
                        "open_ad",
                        Pair("act", "skip_by_user_behavior"),
                        Pair("type", skipType),
                        Pair("duration", (SystemClock.elapsedRealtime() - skipTime).toString())
                    )
                    skipShowOpenAd = false
                }
                return@launchWhenResumed
            }

            // Remaining case: a deep-link pull-up without a deep-link ad option. Music-related
            // sources are excluded; other sources hand the page switch to InterstitialOptHelper.
            ActivityStack.instance.getTopActivity()?.let {
                //使用了音乐audio拉起，不播
                if (openSource?.title in listOf(
                        "deeplink_music",
                        "system_music",
                        "wjenbuf`nvtjd".string2prog,
                        "music_share"
                    )
                ) {
                    return@launchWhenResumed
                }

                if (!isActivityToShowAd(it)) return@launchWhenResumed

                InterstitialOptHelper.onSwitchPage(0)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        // The top activity decides what to preload: on ad-eligible pages the deep-link ad first,
        // else the generic open ad when enabled. With no tracked activity, the generic ad is
        // requested without the switch check.
        ActivityStack.instance.getTopActivity()?.let {
            if (isActivityToShowAd(it)) {
                c.logInfo("OpenAdManager", "load open ad")
                if (!loadDeeplinkOpenAd() && canShowNormalOpenAd()) {
                    NativeAdManager.requestAd("app_open_ad")
                }
            }
        } ?: kotlin.run {
            NativeAdManager.requestAd("app_open_ad")
        }
        // Records a deep-link session before openSource is cleared, so the next return is labeled
        // as deep-link playback.
        if (!isNotDeepLinkPullUp()) {
            isDeepLinkPlayBack = true
        }
        openSource = null
    }

    /**
     * Applies only to video deep links with a path: it blocks when the speed-up dialog would
     * auto-show and a pull-up duration was flagged. The flag is reset on every such call, so a
     * second call returns false until the flag is set again.
     */
    fun shouldBlockOpenAdBySpeedUpDialog(): Boolean {
        (this.openSource as? VideoDeepLinkOpener)?.deepLinkInfo?.path?.let {
            val canAutoShowDialog = PlayerSpeedUpImpl.shouldShowDialog(it)

            val blockOpenAd = PlayerAdImpl.hasPullUpDuration
            PlayerAdImpl.hasPullUpDuration = false
            c.logInfo(
                "OpenAdManager",
                "shouldBlockOpenAd -> canAutoShowDialog:$canAutoShowDialog, blockOpenAd:$blockOpenAd"
            )

            return canAutoShowDialog && blockOpenAd
        }
        return false
    }

    /**
     * Back interstitial flow: starts a load if the ad isn't ready, then resolves and shows it.
     * isReady is read before resolving, and only when it was ready and an ad resolved is the
     * splash delay from enterSplashRule applied.
     */
    suspend fun showAppBackInterstitial(from: String): Boolean {
        val adUtils = AdUtils.instance
        if (!adUtils.isAdReady("app_back_interstitial")) {
            adUtils.loadAd("app_back_interstitial")
        }

        val delay = RemoteConfig.isReady("app_back_interstitial")
        val (ad, adResult) = RemoteConfig.instance.resolveAd("app_back_interstitial", false)
        if (delay && ad != null) {
            delayWithSplash("enter", ad.networkName, enterSplashRule)
            c.logInfo("delayWithSplash", "showAppBackInterstitial source: ${ad.networkName}, passRule: $enterSplashRule")
        }
        // The show callback clears SplashActivity's instance. It is registered before
        // showResolvedAd is called.
        RemoteConfig.instance.setShowCallback("app_back_interstitial") { SplashActivity.clearInstance() }

        val show = RemoteConfig.instance.showResolvedAd(
            adInfo = ad,
            placement = "app_back_interstitial",
            context = ActivityStack.instance.getTopActivity() ?: AppGlobals.context,
            adResult = adResult as String,
        )

        InterstitialOptHelper.recordInterstitial(show)

        if (show) {
            // Outside audio mode, the main-page gate is enabled half a second after the show.
            if (PlayerPresenter.currentPresenter?.isAudioMode != true) {
                QuantumApplication.handler.postDelayed({
                    enableMainPageGate()
                }, 500)
            }
            reportAction(
                "open_ad",
                Pair("act", "show"),
                Pair("from", from),
                Pair("type", "interstitial")
            )
        }

        // Reloads after every attempt, shown or not, so the next return finds a fresh ad.
        AdUtils.instance.loadAd("app_back_interstitial")
        return show
    }

    suspend fun showBackAd(activity: Activity) {
        // The label depends on whether the previous session was a deep-link pull-up. The flag is
        // cleared so only one return carries it.
        val from = if (!isDeepLinkPlayBack) "back" else "deeplink_play_back"
        isDeepLinkPlayBack = false
        reportAction("open_ad", Pair("act", "touch"), Pair("from", from))

        // Premium users and a disabled back_ad_switch are skipped before the playing check.
        if (BillingManager.isPremium() || !showBackAd) {
            reportAction("open_ad", Pair("act", "skip_by_switch"), Pair("from", from))
            c.logInfo("OpenAdManager", "showBackAd -> skip by switch")
            return
        }

        if (PlayerAdImpl.isPlayerActive && !showWhenPlaying) {
            reportAction("open_ad", Pair("act", "skip_by_playing"), Pair("from", from))
            c.logInfo("OpenAdManager", "showBackAd -> skip by playing")
            return
        }

        if (showInterstitialFirst) {
            c.logInfo("OpenAdManager", "show interstitial first")
            showAppBackInterstitial(from)
        } else {
            c.logInfo("OpenAdManager", "show open ad first")
            showOpenAd(activity, from)
        }
    }

    /**
     * Shows the deep-link ad in one of two ways. One is the interstitial placement, with the same
     * load, splash and show steps as showAppBackInterstitial. The other is an open ad that falls
     * back to app_open_ad when the deep-link placement isn't ready. result pairs success with the
     * ad type for reporting, and a missing placement id leaves it false.
     */
    suspend fun showDeepLinkOpenAd(activity: Activity, adOption: DeeplinkBean) {
        reportAction("deeplink_open_ad", Pair("act", "act_start"), deepLinkFrom)

        var result = Pair(false, "")
        if (showInterstitialFirst) {
            adOption.getPlacementId("app_back_interstitial")?.let { pID ->
                val adUtils = AdUtils.instance
                if (!adUtils.isAdReady(pID)) {
                    adUtils.loadAd(pID)
                }

                val delay = RemoteConfig.isReady(pID)
                val (ad, adResult) = RemoteConfig.instance.resolveAd(pID, false)
                if (delay && ad != null) {
                    delayWithSplash("enter", ad.networkName, enterSplashRule)
                    c.logInfo("delayWithSplash", "showDeepLinkOpenAd source: ${ad.networkName}, passRule: $enterSplashRule")
                }
                RemoteConfig.instance.setShowCallback(pID) { SplashActivity.clearInstance() }

                val show = RemoteConfig.instance.showResolvedAd(
                    adInfo = ad,
                    placement = pID,
                    context = ActivityStack.instance.getTopActivity() ?: AppGlobals.context,
                    adResult = adResult as String,
                )

                InterstitialOptHelper.recordInterstitial(show)

                if (show) {
                    result = Pair(true, "interstitial")
                }

                c.logInfo("OpenAdManager", "showDeepLinkOpenAd by interstitial:$pID, result:${result.first}")
            }
        } else {
            // Passed to OpenAdActivity.start on the open-ad path; it disables the main-page gate
            // and reports the close.
            val closeReport: () -> Unit = {
                disableMainPageGate()
                reportAction("deeplink_open_ad", Pair("act", "close"), deepLinkFrom)
            }
            adOption.getPlacementId("deeplink_app_open_ad")?.let { pID ->
                if (com.galrifen.ad.mediator.publish.wapper.NativeAdManager.isReady(pID)) {
                    result = Pair(OpenAdActivity.start(activity, pID, closeReport), "open_ad")
                    c.logInfo("OpenAdManager", "showDeepLinkOpenAd by open_ad:$pID, result:${result.first}")
                } else {
                    result = Pair(
                        OpenAdActivity.start(activity, "app_open_ad", closeReport),
                        "open_ad"
                    )
                    c.logInfo("OpenAdManager", "showDeepLinkOpenAd by open_ad:${"app_open_ad"}, result:${result.first}")
                }
            }
        }

        // Success enables the gate and stamps showDeepLinkAdTime, which starts the cooldowns in
        // canShowDeepLinkAd and canShowExitAd.
        if (result.first) {
            enableMainPageGate()
            showDeepLinkAdTime = SystemClock.elapsedRealtime()
            reportAction(
                "deeplink_open_ad",
                Pair("act", "suc"),
                deepLinkFrom,
                Pair("type", result.second)
            )
        } else {
            reportAction("deeplink_open_ad", Pair("act", "fail"), deepLinkFrom)
        }
    }

    fun skipShowOpenAdByClickAd() {
        skipShowOpenAd = true
        skipTime = SystemClock.elapsedRealtime()
        skipType = "click_ad"
    }

    fun skipShowOpenAdByJumpIfNeed(intent: Intent?) {
        // Every outgoing intent is reported. A null intent is reported with null fields and never
        // arms the skip.
        reportAction(
            "start_for_result",
            Pair("act", intent?.action),
            Pair("object", intent?.toString())
        )
        if (intent != null && intent.action in SKIP_INTERN_ACTION) {
            skipShowOpenAd = true
            skipTime = SystemClock.elapsedRealtime()
            skipType = "jump"
        }
    }

    fun updateVideoExitAdTime() {
        // Starts the exit_open_cd cooldown checked by canShowDeepLinkAd.
        showVideoExitAdTime = SystemClock.elapsedRealtime()
    }
}
