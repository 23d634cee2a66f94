/*
 * Shows a native ad full screen from the shared companion field pendingAd, which onCreate binds
 * into an inflated layout and onDestroy destroys and clears. onResume reads show_close_time from
 * the remote config and, after 400 ms, starts a once-per-second countdown. While the countdown
 * runs, canClose is false, back presses are ignored and the countdown text shows instead of the
 * close view. A coroutine on mainScope can also finish the activity after the auto-close time, and
 * onDestroy cancels that scope.
 */
package com.galrifen.ad.admob.adapter.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.ad.admob.adapter.utils.AutoCloseManager
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.NativeAdObject
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.publish.ConfigFunction
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FullAdActivity : Activity() {
    /**
     * Starts true, so back works until a countdown begins; startCountdown is the only place that
     * changes it.
     */
    var canClose = true
    private val mainScope = MainScope()
    /**
     * Holds the last runnable posted on the countdown view, so onResume can remove it before
     * posting a new one and avoid two countdowns ticking at once.
     */
    private var pendingTick: Runnable? = null
    /**
     * Built on first access, which happens in onResume or in a CloseCountdownTask.
     */
    private val controlConfig by lazy {
        ConfigLoader()
    }

    /**
     * An object typed as a function, so ConfigLoader() in the lazy block calls invoke.
     */
    object ConfigLoader : () -> ConfigFunction {
        override fun invoke(): ConfigFunction {
            FileUtils.ensureValid(RemoteConfig.isInited, "please call init method first");
            return RemoteConfig.getFunction("buss", "full_native_control")
        }
    }

    companion object {
        @JvmField
        var pendingAd: NativeAdObject? = null
    }

    // Ticks once per second; the close button only appears when the count reaches zero
    fun startCountdown(
        closeTipTv: TextView?,
        closeWaitTime: Int 
    ) {
        // Stops the tick chain once the activity is going away, since onDestroy does not remove
        // posted ticks.
        if (isFinishing || isDestroyed) return
        // Example: with 3 the view shows "3", then "2" and "1" a second apart; the call with 0
        // sets canClose and swaps the countdown text for view b3.
        if (closeWaitTime > 0) {
            canClose = false
            closeTipTv?.text = closeWaitTime.toString()
            val tick = Runnable { startCountdown(closeTipTv, closeWaitTime - 1) }
            pendingTick = tick
            closeTipTv?.postDelayed(
                tick,
                1000
            )
        } else {
            canClose = true
        }
        findViewById<View>(R.id.b3)?.visibility = if (canClose) View.VISIBLE else View.GONE
        closeTipTv?.visibility = if (!canClose) View.VISIBLE else View.GONE
    }

    /**
     * Reads show_close_time again each time it runs, so every resume restarts the countdown from
     * the full value.
     */
    class CloseCountdownTask(
        val view: TextView,
        val activity: FullAdActivity
    ) : Runnable {
        override fun run() {
            val countdownTime = activity.controlConfig.getInt("show_close_time", 0)
            activity.startCountdown(view, countdownTime)
        }

    }

    override fun onBackPressed() {
        if (canClose) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(null)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Without an ad, nothing is inflated and no auto-close is scheduled.
        if (pendingAd == null) {
            return
        }
        val root = findViewById<FrameLayout>(android.R.id.content)
        // Inflates into the content frame by hand instead of calling setContentView, with
        // attachToRoot false, then adds the view explicitly.
        val adView = layoutInflater.inflate(R.layout.a7, root, false)
        root.addView(adView)
        adView?.findViewById<NativeAdView>(R.id.wp)?.apply {
            // Any ad action closes the screen, whether or not it succeeded.
            setOnAdActionListener(object : NativeAdView.NativeAdActionListener {
                override fun onAction(success: Boolean) {
                    finish()
                }
            })
            pendingAd!!.bindNativeView(this@FullAdActivity, this@apply)
        }
        if (AutoCloseManager.shouldAutoClose()) {
            mainScope.launch {
                // The setting is in seconds; for example, 5 gives a 5000 ms delay. Cancelling
                // mainScope in onDestroy stops this coroutine.
                delay(AutoCloseManager.autoCloseTime * 1000L)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mainScope.cancel()
        // Destroys the ad and clears the shared field, so a later launch cannot bind an ad that is
        // already destroyed.
        pendingAd?.destroy()
        pendingAd = null
    }

    override fun onResume() {
        super.onResume()

        val showCloseTime: Int = controlConfig.getInt("show_close_time", 0)
        // Zero or less disables the countdown; the close and countdown views keep their layout
        // visibility.
        if (showCloseTime <= 0) {
            return
        }
        findViewById<TextView>(R.id.b4)?.let {
            // Removes any pending tick first, so coming back to the screen restarts the countdown
            // instead of running a second one.
            pendingTick?.let { r -> it.removeCallbacks(r) }
            val task = CloseCountdownTask(it, this)
            pendingTick = task
            it.postDelayed(
                task, 400
            )
        }

    }
}
