/*
 * A playback speed-up dialog that lets the user close it, spend coins or watch an ad, each through
 * a callback the caller supplies. Callers configure it with chained setters that return the
 * dialog, then call show(), which records showTime; dismissIfNeed uses that time to keep the
 * dialog up for at least minShowTime, and dismiss resets it to zero. With autoShow set and a
 * placement in the deeplink data, initData waits for a reward ad to load, counts down five seconds
 * and then asks the caller to show it. deeplinkBean and autoShow are read in initData and
 * initView, so their setters must run before those do.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.ad.AdManager
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.helper.SpeedUpDialogHelper
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.getSpeedUpCostCoins
import com.galrifen.recg.Checker
import com.galrifen.recg.RemoteConfig
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PlaySpeedUpDialog(context: Context) : BaseDialog(context) {

    // Minimum time in ms the dialog stays visible, taken from remote config
    val minShowTime: Int by lazy {
        Checker.checkNotNull(RemoteConfig.initInfo, "please call init method first")
        // The config value is multiplied by 1000, so the default of 5 gives 5000.
        RemoteConfig.getFunctionConfig("speed_control", "speed_dialog_show")
            .getInt("homepage_play_speed_dialog_showtime", 5)
            .times(1000)
    }
    /**
     * Gates the countdown in initData; without it initData does nothing beyond the base class.
     */
    private var autoShow: Boolean = false
    private var onClose: ((page: String) -> Unit)? = null
    var showRewardIntAd: ((placementId: String) -> Unit)? = null
    var costCoinsAction: (() -> Unit)? = null
    var watchAdAction: (() -> Unit)? = null
    var onCountdown: (() -> Unit)? = null
    /**
     * Zero means not showing; dismissIfNeed returns early on zero.
     */
    var showTime: Long = 0L
        private set

    /**
     * While true, dismissIfNeed neither closes nor dismisses, and getPage reports the auto page
     * name.
     */
    var inCountDown = false
        private set

    /**
     * Once avgSpeed is set, setProgress ignores further updates, so the buffer-end text stays.
     */
    private var buffProgress: String = ""
    private var avgSpeed: String = ""
    private var deeplinkBean: DeeplinkBean? = null

    override fun dismiss() {
        super.dismiss()
        // Resetting here makes a later dismissIfNeed return without calling close.
        showTime = 0L
    }

    fun dismissIfNeed(close: () -> Unit) {
        if (showTime <= 0L) return
        val host = this
        b.lifecycleScope(host).launch {
            // Keep the dialog visible for at least minShowTime before closing
            var extraDelay = showTime + minShowTime - SystemClock.elapsedRealtime()
            if (extraDelay > 0) {
                delay(extraDelay)
            }
            // If the countdown began during the wait, the countdown path dismisses the dialog
            // itself.
            if (!inCountDown) {
                close()
                dismiss()
            }
        }
    }

    fun autoShowRewardInt(isAuto: Boolean): PlaySpeedUpDialog {
        autoShow = isAuto
        return this
    }

    override fun getLayoutId(): Int = R.layout.m2

    fun getPage(): String = if (inCountDown) {
        "auto_play_speed_up_dialog"
    } else {
        "play_speed_up_dialog"
    }

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.rg)
    }

    override fun initData(bundle: Bundle?) {
        super.initData(bundle)

        if (!autoShow) {
            return
        }

        val data = deeplinkBean ?: return
        val placementId = data.getPlacementId("play_speed_up_reward_int")
            ?: return

        val host = this
        b.lifecycleScope(host).launch {
            // If the ad does not load, no countdown runs and the dialog stays open for the user.
            if (!AdManager.awaitRewardLoad(placementId, false)) return@launch
            inCountDown = true
            onCountdown?.invoke()

            // The label updates after each one-second delay, showing 5 down to 1, so the ad is
            // requested about 5.5 s after loading finishes.
            var countdown = 5
            while (countdown > 0) {
                delay(1000)
                findViewById<TextView>(R.id.au1).text = context.getString(R.string.aem, countdown)
                countdown--
            }
            delay(500)

            showRewardIntAd?.invoke(placementId)
            // Cleared before dismiss so the page name and dismissIfNeed no longer see a countdown.
            inCountDown = false
            dismiss()
        }
    }

    override fun initEvent() {
        findViewById<AppCompatImageView>(R.id.akv).setOnSafeClickListener {
            // getPage is evaluated at click time, so a click during the countdown reports the auto
            // page.
            onClose?.invoke(getPage())
            dismiss()
        }

        findViewById<LinearLayout>(R.id.ry).setOnSafeClickListener {
            // The callback runs before dismiss because detaching clears it.
            costCoinsAction?.invoke()
            dismiss()
        }

        findViewById<LinearLayout>(R.id.alg).setOnSafeClickListener {
            watchAdAction?.invoke()
            dismiss()
        }
    }

    override fun initView(bundle: Bundle?) {
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        window?.attributes?.windowAnimations = R.style.ue
        // Uses the same flag that onBackPressed checks.
        setCancelable(!SpeedUpDialogHelper.isBackPressDisabled())

        // Without a cost from the deeplink, both coin rows are hidden.
        val costCoins = deeplinkBean?.getSpeedUpCostCoins()
        if (costCoins != null) {
            // The balance is read once here and not refreshed while the dialog is open.
            findViewById<TextView>(R.id.at5).text = CoinManager.coinsCount.toString()
            findViewById<TextView>(R.id.at_).text =
                context.getString(R.string.a84, costCoins.toInt())
        } else {
            b.gone(findViewById<LinearLayout>(R.id.alp))
            b.gone(findViewById<LinearLayout>(R.id.ry))
        }

        // Buffer-end text takes precedence over progress text when both were set before this runs.
        findViewById<TextView>(R.id.atm).text = if (avgSpeed.isNotEmpty()) {
            avgSpeed
        } else {
            buffProgress
        }
        findViewById<TextView>(R.id.au1).text = context.getString(R.string.a86)
        findViewById<TextView>(R.id.atf).text = context.getString(R.string.a85, "1.28 MB/s")
    }

    fun setProgress(progress: String): PlaySpeedUpDialog {
        if (avgSpeed.isNotEmpty()) {
            return this
        }
        buffProgress = context.getString(R.string.a83, progress)
        // The safe call covers a missing view; initView applies the stored string later.
        findViewById<TextView>(R.id.atm)?.text = buffProgress
        return this
    }

    fun setBufferEnd(isBufferEnd: Boolean): PlaySpeedUpDialog {
        // False is ignored, so once set, avgSpeed is never cleared.
        if (!isBufferEnd) return this
        avgSpeed = context.getString(R.string.a67, "128 KB/s")
        findViewById<TextView>(R.id.atm)?.text = avgSpeed
        return this
    }


    fun setDeeplinkInfo(deeplinkInfo: DeeplinkBean?): PlaySpeedUpDialog {
        deeplinkBean = deeplinkInfo
        return this
    }

    // Back closes the dialog only when it is cancelable; onClose runs before dismiss, as for the
    // close icon, because detaching from the window clears it.
    override fun onBackPressed() {
        if (SpeedUpDialogHelper.isBackPressDisabled()) return
        onClose?.invoke(getPage())
        super.onBackPressed()
    }

    fun setOnClose(close: (page: String) -> Unit): PlaySpeedUpDialog {
        onClose = close
        return this
    }

    fun onCostCoins(action: () -> Unit): PlaySpeedUpDialog {
        costCoinsAction = action
        return this
    }

    fun onWatchAd(action: () -> Unit): PlaySpeedUpDialog {
        watchAdAction = action
        return this
    }

    /**
     * Invoked when the countdown starts, after the ad has loaded.
     */
    fun onCountdown(action: () -> Unit): PlaySpeedUpDialog {
        onCountdown = action
        return this
    }

    fun onShowRewardIntAd(action: (placementId: String) -> Unit): PlaySpeedUpDialog {
        showRewardIntAd = action
        return this
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Later invocations from a coroutine still running after detach find null and do nothing.
        onClose = null
        costCoinsAction = null
        watchAdAction = null
        onCountdown = null
        showRewardIntAd = null
    }

    override fun show() {
        super.show()
        // Recorded after super.show() as the start of the minimum display time.
        showTime = SystemClock.elapsedRealtime()
    }
}
