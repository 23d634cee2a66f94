/*
 * Manages a playback speed-up offer for one video at a time, driving an icon, a dialog, a banner
 * tip and a speed limit on the video's proxy URL. showOverlayFor resets per-video state and
 * decides whether the offer is available. setOverlayProgress feeds buffering progress into any
 * open dialog, and hideOverlay marks the buffer end, which can schedule a delayed speed limit.
 * onSpeedUpResult lifts that limit and records the path as done. The companion's sets and map are
 * shared by every instance, so a path stays done or already-prompted for the whole process, while
 * onDestroy drops view references and cancels pending jobs.
 */
package com.galrifen.player.audiohost

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.drawToBitmap
import androidx.core.view.isVisible
import com.didiglobal.booster.instrument.c
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.CommonUtils
import com.galrifen.dl.httpserver.HttpServerManager
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.pl.ui.PlayerUIEntity
import com.galrifen.pl.ui.publish.PublishOverlay
import com.galrifen.player.ad.AdManager
import com.galrifen.player.helper.SpeedUpDialogHelper
import com.galrifen.player.ui.dialog.PlaySpeedUpDialog
import com.galrifen.player.ui.widget.TransitionAnimView
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.galrifen.player.utils.ext.cacheSpeed
import com.galrifen.player.utils.ext.createPlaySpeedUp
import com.galrifen.player.utils.ext.reportSpeedUp
import com.galrifen.player.utils.ext.setExtra
import com.galrifen.player.utils.ext.disableMainPageGate
import com.galrifen.player.utils.ext.enableMainPageGate

class PlayerSpeedUpImpl: PublishOverlay {

    /**
     * Key into completedUrls, shownDialogPaths and proxyUrlMap; stays empty until showOverlayFor
     * runs.
     */
    private var currentPath = ""
    /**
     * True only when the title's deeplink has a positive cacheSpeed and the video is online;
     * cleared by a successful speed-up or onDestroy.
     */
    private var speedUpAvailable = false
    var deeplinkInfo: DeeplinkBean? = null

    // speed up icon
    private var speedUpIcon: ImageView? = null

    // speed up dialog
    private var speedUpDialog: PlaySpeedUpDialog? = null
    /**
     * Kept so a dialog created later starts with the latest buffering text, not a blank one.
     */
    private var progressText: String = ""
    /**
     * Makes hideOverlay's dismissal and limit scheduling run once per video; it is also handed to
     * new dialogs.
     */
    private var bufferEnded = false
    private var lastSpeedBytes = 0L
    /**
     * Progress only moves forward, so late or repeated lower values are dropped.
     */
    private var lastProgress = 0

    /**
     * Used so the banner impression is reported only on a hidden-to-shown change, not on every
     * rebind.
     */
    private var tipShowing = false

    // speed up tip
    private var tipView: View? = null
    /**
     * Both are elapsedRealtime millis. With tipCloseTime at 0, the cooldown check passes once the
     * device has been up longer than the interval.
     */
    private var tipShowTime = 0L
    private var tipCloseTime = 0L
    private var tipCountdownJob: Job? = null
    private var limitDelayJob: Job? = null

    override fun isOverlayVisible(): Boolean {
        c.logInfo(TAG, "shouldShowSpeedUpView: $speedUpAvailable")
        return speedUpAvailable
    }

    /**
     * The icon stays visible both while the offer is open and after it succeeded, so it can show
     * the done state.
     */
    override fun isOverlayLocked(): Boolean {
        return speedUpAvailable || isSpeedUpDone()
    }

    /**
     * Done state lives in the shared set, so a new instance for the same path sees it as finished.
     */
    fun isSpeedUpDone() = currentPath in completedUrls

    /**
     * Must run before the other methods, since they all read currentPath and deeplinkInfo set
     * here.
     */
    override fun showOverlayFor(playerVideoInfo: PlayerUIEntity) {
        currentPath = playerVideoInfo.getFilePath()
        val deeplink = playerVideoInfo.getDisplayTitle().createPlaySpeedUp()
        speedUpAvailable = deeplink.cacheSpeed() > 0 &&
                        playerVideoInfo.isOnlineVideo()
        deeplinkInfo = deeplink

        tipShowTime = 0L
        tipCloseTime = 0L
        lastSpeedBytes = 0L
        lastProgress = 0
        bufferEnded = false
        tipShowing = false
        // Same format setOverlayProgress produces, starting from zero.
        progressText = "0%(0 KB/s)"
        c.logInfo(TAG, "updateCurrentVideoInfo: ${playerVideoInfo.getDisplayTitle()}")
    }

    /**
     * 设置加速图标，未加速时点击打开加速dialog
     */
    override fun setOverlayIcon(icon: ImageView) {
        c.logInfo(TAG, "setUpSpeedUpIcon")
        icon.setImageResource(if (isSpeedUpDone()) R.drawable.a1e else R.drawable.a1d)
        icon.setVisibility(if (isOverlayLocked()) View.VISIBLE else View.GONE)
        speedUpIcon = icon
        // In the lambda, a path not yet done opens the dialog as a manual open (autoShow false); a
        // done path only gets the success toast again.
        b.setOnSafeClickListener(icon, 0, {
            if (!isSpeedUpDone()) {
                enableMainPageGate()
                createSpeedUpDialog(it.context, false)
            } else {
                SpeedUpDialogHelper.showStringToast(it.context, R.string.a82, R.drawable.sb)
            }
        }, 1)
    }

    override fun createOverlayDialog(context: Context, closeCallback: () -> Unit): Dialog? {
        // Auto-prompts at most once per path per process, and only when the remote flag allows it;
        // the path is recorded first, so a second call returns null.
        if (speedUpAvailable && shouldShowDialog(currentPath)) {
            c.logInfo(TAG, "showSpeedUpDialog")
            SpeedUpDialogHelper.preloadSpeedUpAds(deeplinkInfo)
            shownDialogPaths.add(currentPath)
            enableMainPageGate()
            return createSpeedUpDialog(context, true)
        }
        return null
    }

    override fun refreshOverlay() {
        // 不用刷新
    }

    override fun hideOverlay() {
        c.logInfo(TAG, "onBufferEnd")
        // Forces the dialog to 100%. This runs even on repeat calls, but once lastProgress is 100
        // it changes nothing.
        setOverlayProgress(100, lastSpeedBytes)
        if (bufferEnded) {
            return
        }
        bufferEnded = true
        speedUpDialog?.dismissIfNeed {
            showCloseTransitionAnim()
            disableMainPageGate()
        }
        if (!isSpeedUpDone()) {
            // Delay is in seconds, and the default -1 turns the limit off. For example, 5 waits
            // 5000 ms before limiting.
            val limitDelay = speedUpConfig.getInt("limit_begin_time", -1)
            if (limitDelay >= 0) {
                c.logInfo(TAG, "limitDelay:$limitDelay")
                limitDelayJob?.cancel()
                // Captured so that, if the user switches videos during the delay, the limit is not
                // applied to the new one.
                val limitPath = currentPath
                limitDelayJob = MainScope().launch {
                    delay(limitDelay * 1000L)
                    // Re-checked after the delay, because the deeplink, path or done state may
                    // have changed meanwhile.
                    deeplinkInfo?.cacheSpeed()?.let { limitBytes ->
                        if (limitBytes > 0 && limitPath == currentPath && !isSpeedUpDone()) {
                            proxyUrlMap[limitPath]?.let { url ->
                                c.logDebug(TAG, "setUrlSpeed: ${limitBytes / 1024}kB/s, url=${url}")
                                DownloadManager.checkConfigured()
                                CommonUtils.log("DownloadManger proxyUrl = $url, limitBytes = $limitBytes")
                                // Applies the deeplink's cacheSpeed as the limit for this proxy
                                // URL; the log above shows it divided by 1024 as kB/s.
                                HttpServerManager.setSpeedLimit(url, limitBytes)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun setOverlayProgress(progress: Int, speedBytes: Long) {
        c.logVerbose(TAG, "onBufferProgress: $progress  lastBuffProgress: $lastProgress")
        if (lastProgress >= progress) {
            return
        }
        lastProgress = progress
        lastSpeedBytes = speedBytes
        // Example: progress 40 with speedBytes 800 gives "40%(100 KB/s)".
        progressText = "${progress}%(${speedBytes / 8} KB/s)"
        speedUpDialog?.setProgress(progressText)
    }

    override fun bindOverlayViews(tipView: View, contentTextView: TextView, actionTextView: TextView, closeIcon: ImageView) {
        c.logInfo(TAG, "showSpeedUpTip")

        contentTextView.setText(R.string.aey)
        actionTextView.setText(R.string.abt)
        this@PlayerSpeedUpImpl.tipView = tipView
        // Shows the banner only if not yet done and the cooldown has passed since it last closed.
        // With the default 30, it waits 30000 ms after a close.
        if (!isSpeedUpDone() && SystemClock.elapsedRealtime() - tipCloseTime >= tipIntervalConfig) {
            tipShowTime = SystemClock.elapsedRealtime()
            deeplinkInfo?.setExtra(pageFrom = "speed_banner")
            c.logInfo(TAG, "tipView.isVisible: ${tipView.isVisible}    currentDeeplinkBean: $deeplinkInfo")
            if (!tipShowing) {
                deeplinkInfo?.reportSpeedUp("imp", "play_speed_up_banner")
            }
            tipShowing = true
            b.show(tipView)
            // Only one countdown runs. It polls every second and hides the banner once the time
            // since tipShowTime reaches tipDurationConfig. A rebind resets tipShowTime, so each
            // bind extends the visible period.
            if (tipCountdownJob?.isActive != true) {
                tipCountdownJob = MainScope().launch {
                    delay(1000L)
                    while (true) {
                        val duration = SystemClock.elapsedRealtime() - tipShowTime
                        c.logInfo(TAG, "countDownTipView: $duration")
                        if (duration >= tipDurationConfig) {
                            b.gone(tipView)
                            tipShowing = false
                            tipCountdownJob?.cancel()
                            tipCountdownJob = null
                            // Starts the cooldown that the check above measures against.
                            tipCloseTime = SystemClock.elapsedRealtime()
                            break
                        }
                        delay(1000L)
                    }
                }
            }
        } else {
            tipShowing = false
            b.gone(tipView)
        }

        // Close resets the cooldown start and stops the countdown, so the banner stays hidden for
        // the full interval.
        b.setOnSafeClickListener(closeIcon, 0, {
            deeplinkInfo?.reportSpeedUp("click", "play_speed_up_banner", "close_button")
            b.gone(tipView)
            tipShowing = false
            tipCloseTime = SystemClock.elapsedRealtime()
            tipCountdownJob?.cancel()
            tipCountdownJob = null
        }, 1)

        // The action path also hides the banner and starts the cooldown, then hands the ad result
        // to SpeedBannerCallback with this instance and context.
        b.setOnSafeClickListener(actionTextView, 0, {
            deeplinkInfo?.reportSpeedUp("click", "play_speed_up_banner", "ad_speed")
            val context = it.context
            b.gone(tipView)
            tipShowing = false
            tipCloseTime = SystemClock.elapsedRealtime()
            enableMainPageGate()
            SpeedUpDialogHelper.showSpeedUpAd(context, deeplinkInfo, false, false, SpeedBannerCallback(
                    this@PlayerSpeedUpImpl, context))
        }, 1)
    }

    /**
     * The companion's shared sets and map are left intact, so done and prompted paths outlive this
     * instance.
     */
    override fun onDestroy() {
        tipCountdownJob?.cancel()
        tipCountdownJob = null
        limitDelayJob?.cancel()
        limitDelayJob = null
        speedUpDialog = null
        speedUpIcon = null
        tipView = null
        speedUpAvailable = false
        deeplinkInfo = null
    }

    /**
     * Acts only if proxyUrlMap has an entry for the current path; without one, nothing here runs,
     * including the gate release. On success, a limit of -1 is passed, and the path is marked done
     * so the offer and banner stop.
     */
    fun onSpeedUpResult(context: Context, success: Boolean) {
        proxyUrlMap[currentPath]?.let { proxyUrl ->
            c.logInfo(TAG, "speedUpResult: $proxyUrl, success:$success")
            if (!success) {
                disableMainPageGate()
                speedUpIcon?.setImageResource(R.drawable.a1d)
                SpeedUpDialogHelper.showStringToast(context, R.string.abr, -1)
            } else {
                tipView?.let { b.gone(it) }
                disableMainPageGate()
                speedUpIcon?.setImageResource(R.drawable.a1e)
                HttpServerManager.setSpeedLimit(proxyUrl, -1L)
                completedUrls.add(currentPath)
                speedUpAvailable = false
                SpeedUpDialogHelper.showStringToast(context, R.string.a82, R.drawable.sb)
            }
        }
    }

    /**
     * dialog收起动画
     */
    fun showCloseTransitionAnim() {
        // Snapshots the dialog window and animates it shrinking toward the icon. It returns early
        // if no dialog or window exists.
        val dialog = speedUpDialog ?: return
        val decorView = dialog.window?.decorView ?: return
        // 以屏幕中心为基准的dialog区域
        val centerY = b.getScreenHeight(decorView.context) / 2
        val centerX = b.getScreenWidth(decorView.context) / 2
        // The dialog's area centred on screen. For example, a 1080x1920 screen with an 800x600
        // window gives Rect(140, 660, 940, 1260).
        val toRect = Rect(centerX - decorView.width / 2, centerY - decorView.height / 2,
                decorView.width / 2 + centerX, decorView.height / 2 + centerY)
        val fromRect = Rect()
        // drawToBitmap throws when the view is not laid out, so failures are logged and the
        // animation is skipped.
        try {
            val floatBtmBitmap: Bitmap = decorView.drawToBitmap(Bitmap.Config.RGB_565)
            // If the icon is gone, fromRect stays empty.
            speedUpIcon?.getGlobalVisibleRect(fromRect)
            val context = dialog.context
            b.getFragmentActivity(context)?.let {
                val transitionView = TransitionAnimView(it)
                (it.window.decorView as ViewGroup).addView(transitionView)
                // The overlay view removes itself from the decor view in the end callback, so it
                // does not linger.
                transitionView.startTransition(toRect, fromRect, floatBtmBitmap, {
                    (it.window.decorView as ViewGroup).removeView(transitionView)
                })
            }
        } catch (e: Throwable) {
            c.logError(TAG, "showCloseTransitionAnim error", e)
        }
    }

    /**
     * Tags the deeplink with why the dialog opened and reports an impression. It then wires every
     * reward path (coins, ad, auto reward ad) to one callback. The dialog is stored so progress
     * updates and hideOverlay can reach it.
     */
    fun createSpeedUpDialog(context: Context, autoShow: Boolean): PlaySpeedUpDialog {
        var reason: String? = null
        if (autoShow) {
            reason = "auto_show"
        }else {
            reason = "click_icon"
        }
        deeplinkInfo?.let {
            it.setExtra(reason, "speed_dialog")
            it.reportSpeedUp("imp", "play_speed_up_dialog")
        }
        // The result is applied through onSpeedUpResult before it is reported, so the UI state is
        // updated first.
        val callback = fun(result: SpeedUpDialogHelper.SpeedUpResult, page: String) {
            onSpeedUpResult(context, result.success)
            result.reportResult(deeplinkInfo, page)
        }
        val dialog = PlaySpeedUpDialog(context)
                .autoShowRewardInt(autoShow)
                .setDeeplinkInfo(deeplinkInfo)
                .setBufferEnd(bufferEnded)
                .setProgress(progressText)
                .onCostCoins {
                    deeplinkInfo?.reportSpeedUp("click", "play_speed_up_dialog", "coin_speed")
                    SpeedUpDialogHelper.showCoinCostDialog(context, deeplinkInfo,
                            { callback(it, "play_speed_up_dialog") })
                }
                .onWatchAd {
                    deeplinkInfo?.reportSpeedUp("click", "play_speed_up_dialog", "ad_speed")
                    SpeedUpDialogHelper.showSpeedUpAd(context, deeplinkInfo, false, false,
                            { callback(it, "play_speed_up_dialog") })
                }
                .onCountdown {
                    deeplinkInfo?.reportSpeedUp("imp", "auto_play_speed_up_dialog")
                }
                .onShowRewardIntAd {
                    deeplinkInfo?.reportSpeedUp("click", "auto_play_speed_up_dialog", "star_speed_up")
                    AdManager.tryShowReward(it, AutoPlaySpeedUpCallback(callback,
                            "auto_play_speed_up_dialog"))
                }
                .setOnClose {
                    deeplinkInfo?.reportSpeedUp("click", it, "close_button")
                    showCloseTransitionAnim()
                    disableMainPageGate()
                }
        dialog.show()
        // Replaces any earlier reference; only the latest dialog receives progress and dismissal.
        speedUpDialog = dialog
        return dialog
    }

    companion object {

        private const val TAG = "PlayerSpeedUpImpl"

        // 已加速成功的path集合
        val completedUrls = linkedSetOf<String>()

        // path对应的代理url
        val proxyUrlMap = linkedMapOf<String, String>()

        /**
         * Resolved on first access, which needs RemoteConfig to be initialised first.
         */
        val speedUpConfig by lazy {
            Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
            RemoteConfig.configInstance.getConfig("speed_control", "play_start_speed")
        }

        /**
         * The flag defaults to 1, which enables auto-prompting; any other value disables it.
         */
        private val speedUpEnabledConfig by lazy {
            Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
            RemoteConfig.configInstance
                .getConfig("speed_control",
                "speed_dialog_show").getInt("homepage_play_speed_dialog", 1) == 1
        }

        // 记录展示过加速对话框的path
        internal val shownDialogPaths = linkedSetOf<String>()

        @JvmStatic
        fun shouldShowDialog(path: String): Boolean {
            // False once the path has been prompted in this process, or when the remote flag is
            // off.
            return speedUpEnabledConfig && path !in shownDialogPaths
        }
    }

    /**
     * Config value is in seconds; the default 120 becomes 120000 ms for the countdown check.
     */
    private val tipDurationConfig by lazy {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        (RemoteConfig.configInstance.getConfig("speed_control",
                "speed_dialog_show").getLong("play_speed_banner_showtime", 120L)) * 1000
    }
    /**
     * Config value is in seconds; the default 30 becomes 30000 ms of cooldown between banner
     * showings.
     */
    private val tipIntervalConfig by lazy {
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        (RemoteConfig.configInstance.getConfig("speed_control",
                "speed_dialog_show").getLong("play_speed_banner_showtime_cd", 30L)) * 1000
    }
}
