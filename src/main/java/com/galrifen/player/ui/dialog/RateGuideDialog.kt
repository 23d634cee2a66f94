/*
 * Shows a star-rating prompt and decides whether it may appear, with limits driven by remote
 * config and stored preferences. The companion's canShow checks daily and total show limits, the
 * time since the last show and since install, network availability and play counts before show
 * schedules a display task. Inside the dialog, choosing stars enables the submit button and swaps
 * the image and title. Submitting either opens the store page or hands over to a feedback dialog.
 * The static sIsShowing flag is set by show and cleared by dismiss, so only one instance is on
 * screen at a time.
 */
package com.galrifen.player.ui.dialog

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.bs.utils.concurrent.TaskExecutor
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.pl.base.utils.LocalStatisticsHelper
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.ui.widget.SimpleRatingBar
import com.galrifen.player.utils.EventTracker
import com.galrifen.recg.Preconditions
import com.galrifen.recg.RemoteConfig
import com.galrifen.recg.RemoteConfigFunction
import com.galrifen.recg.publish.RecgFacade
import java.util.Locale
import kotlin.math.pow

/**
 * `from` names the entry point; mapFunctionKey turns it into the remote-config key, and it is sent
 * with every logged event. The finish callback runs on close, cancel, store jump or feedback
 * dismissal.
 */
class RateGuideDialog(
    context: Context,
    var from: String,
    var finishClickCallBack: (() -> Unit)? = null
) : BaseDialog(context) {

    /**
     * Read once at construction, so the item_type sent in events keeps that value even after
     * goFeedback sets the preference during this dialog's life.
     */
    @JvmField
    val hasSubmitLow = AudioPreferences.getBoolean("has_submit_low_rate", false)

    override fun getLayoutId(): Int {
        return R.layout.df
    }

    /**
     * 0 is the fully transparent ARGB value; the visible background is the gradient set on the
     * root layout in initView.
     */
    override fun getBackgroundColor(): Int {
        return 0
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance().logEventPairs(
            "rate_guide", "from", from, "act", "imp", "item_type", "${if (hasSubmitLow) 1 else 0}"
        )

        // Paints a two-colour top-to-bottom gradient whose corners use the radius supplied by
        // getBackgroundRoundRadius.
        findViewById<ConstraintLayout>(R.id.fl).let {
            val colors = intArrayOf(Color.parseColor("#FFF5E2"), Color.parseColor("#FEF2C9"))
            val backgroundRoundRadius = getBackgroundRoundRadius().toFloat()
            it.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors).apply {
                cornerRadius = backgroundRoundRadius
            }
        }

        // Touching outside never dismisses the dialog; whether back or cancel can dismiss it comes
        // from the "cancelable" config flag, which defaults to true.
        setCanceledOnTouchOutside(false)
        val functionKey = mapFunctionKey(from)
        // the remote config has to be initialized before it is read
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val rateConfig = RemoteConfig.instance.getConfig("app_ui", functionKey)
        setCancelable(rateConfig.getBoolean("cancelable", true))
        // Any cancel of the dialog also fires the finish callback, just as the explicit close
        // paths do.
        setOnCancelListener {
            finishClickCallBack?.invoke()
        }
        context.let {
            findViewById<TextView>(R.id.abn).text = it.getString(R.string.va)
            findViewById<TextView>(R.id.a8q).text = String.format(it.getString(R.string.a0l),
                it.getString(R.string.ap)
            )
            findViewById<TextView>(R.id.aad).text = it.getString(R.string.yz)
            findViewById<TextView>(R.id.aad).setBackgroundResource(R.drawable.f9)
        }
        findViewById<TextView>(R.id.aad).setOnClickListener(ClickListener(0, this@RateGuideDialog))
        // Submit stays disabled until a star is chosen, because the rating listener enables it
        // only for a non-zero value.
        findViewById<TextView>(R.id.aad).isEnabled = false
        findViewById<TextView>(R.id.a_u).text = context.getString(R.string.i6)
        // For each rating change, 0 disables submit, and values 1 to 5 pick matching image and
        // title resources; anything else falls back to the defaults.
        findViewById<SimpleRatingBar>(R.id.z8).setRatingChangeListener { value: Int ->
            findViewById<TextView>(R.id.aad).isEnabled = value != 0
            findViewById<ImageView>(R.id.qz).setImageResource(getTopImageResId(value))
            findViewById<TextView>(R.id.abn).setText(getTitleTextResId(value))
        }
        val closeFunctionKey = mapFunctionKey(from)
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        // Both close controls share the "close_button" flag, which defaults to true, so they are
        // shown or hidden together.
        val hasCloseBtn = RemoteConfig.instance.getConfig("app_ui", closeFunctionKey).getBoolean("close_button", true)
        findViewById<TextView>(R.id.a_u).visibility = if (hasCloseBtn) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.a_u).setOnClickListener(ClickListener(1, this@RateGuideDialog))
        findViewById<ImageView>(R.id.p0).visibility = if (hasCloseBtn) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.p0).setOnClickListener(ClickListener(2, this@RateGuideDialog))
    }

    /**
     * The callback runs before the dismiss and before the click_close event is logged.
     */
    fun close() {
        finishClickCallBack?.invoke()
        dismiss()
        EventTracker.getInstance().logEventPairs(
            "rate_guide",
            "from", from,
            "act", "click_close", "item_type", "${if (hasSubmitLow) 1 else 0}"
        )
    }

    /**
     * Maps ratings 1 to 5 to their own drawables; 0 or any out-of-range value gets the neutral
     * image.
     */
    fun getTopImageResId(rate: Int): Int {
        return when(rate) {
            1 -> R.drawable.mo
            2 -> R.drawable.mp
            3 -> R.drawable.mq
            4 -> R.drawable.mr
            5 -> R.drawable.ms
            else -> R.drawable.mn
        }
    }

    fun getTitleTextResId(rate: Int): Int {
        return when(rate) {
            1 -> R.string.v7
            2 -> R.string.v5
            3 -> R.string.v8
            4 -> R.string.v9
            5 -> R.string.v_
            else -> R.string.va
        }
    }

    /**
     * Each call increments the stored "rate_count" whatever the outcome. With the default
     * threshold of 5, a rating of 4 returns false, and only 5 sets "has_submit_rate", which makes
     * canShow refuse from then on.
     */
    fun isJumpGP(rate: Int): Boolean {
        LocalStatisticsHelper.increment("rate_count")
        val functionKey = mapFunctionKey(from)
        Preconditions.checkNotNull(RemoteConfig.context, "please call init method first")
        val jumpState =
            RemoteConfig.instance.getConfig("app_ui", functionKey).getInt("jump_gp_rate", 5)
        val jumpGP = rate >= jumpState
        if (jumpGP) AudioPreferences.putBoolean("has_submit_rate", true)
        return jumpGP
    }

    /**
     * Opens the feedback dialog and moves the finish callback to that dialog's dismissal. It then
     * records a low rating, so later canShow calls use the low_rate_interval gap.
     */
    fun goFeedback(rate: Int) {
        EventTracker.getInstance().logEventPairs(
            "rate_guide",
            "from", from,
            "act", "feedback", "item_type", "${if (hasSubmitLow) 1 else 0}"
        )
        FeedbackDialog(context, rate, from).run {
            setOnDismissListener {
                finishClickCallBack?.invoke()
            }
            show()
        }
        AudioPreferences.putBoolean("has_submit_low_rate", true)
        dismiss()
    }

    /**
     * Logs "close", as distinct from the "click_close" event logged by the explicit close
     * controls.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        EventTracker.getInstance().logEventPairs(
            "rate_guide",
            "from", from,
            "act", "close", "item_type", "${if (hasSubmitLow) 1 else 0}"
        )
    }

    /**
     * A second show() while any instance is visible does nothing, because the flag is static and
     * shared by every instance.
     */
    override fun show() {
        if (sIsShowing) return
        sIsShowing = true
        super.show()
    }

    /**
     * The flag is cleared after the superclass dismiss, so a new dialog can be shown afterwards.
     */
    override fun dismiss() {
        super.dismiss()
        sIsShowing = false
    }

    companion object {
        @JvmField
        var sIsShowing = false

        @JvmStatic
        fun canShow(now: Long, from: String): Boolean {
            val funckey = mapFunctionKey(from)
            val switchIncludeRateHome =
                (RecgFacade.getConfig("app_ui", funckey) as RemoteConfigFunction).getBoolean("switch", from != "rate_home")
            if (!switchIncludeRateHome) return false
            val intervalPow = (RecgFacade.getConfig("app_ui", "rate") as RemoteConfigFunction).getDouble("interval_pow", 1.0e-11)
            val powN = AudioPreferences.getInt("rate_pow_n", 0)
            // Before any low rating, for example interval_pow 2.0 and rate_pow_n 3, the gap is 8
            // days, which is 691,200,000 ms. With rate_pow_n 5 the result 32 is capped to 16 days.
            // After a low rating, the gap is low_rate_interval days, 7 by default.
            val intervalMillis = if (!AudioPreferences.getBoolean("has_submit_low_rate", false)) {
                // interval_pow^n days, at most 16 days
                (if (intervalPow.pow(powN) > 16) 16.0 else intervalPow.pow(powN)) * 24 * 3600 * 1000L
            } else {
                (RecgFacade.getConfig("app_ui", "rate") as RemoteConfigFunction).getDouble("low_rate_interval", 7.0) * 24 * 3600 * 1000L
            }
            // first_show_time is in hours, so 24.0 requires 86,400,000 ms to have passed since the
            // stored install time.
            val firstShowMillis =
                (RecgFacade.getConfig("app_ui", funckey) as RemoteConfigFunction).getDouble("first_show_time", 0.0) * 3600 * 1000
            val maxCount = (RecgFacade.getConfig("app_ui", funckey) as RemoteConfigFunction).getInt("max_count", 3)
            val maxCommonCount = (RecgFacade.getConfig("app_ui", "rate") as RemoteConfigFunction).getInt("max_count_daily", 2)
            val minCount = (RecgFacade.getConfig("app_ui", funckey) as RemoteConfigFunction).getInt("show_after_play_count", 1)

            val hasSubmitKey = AudioPreferences.getBoolean("has_submit_rate", false)
            val showCount = AudioPreferences.getInt(funckey + "score_dialog_show_count", 0)

            val commonShowCount = AudioPreferences.getInt("score_dialog_show_count", 0)
            val lastCommonShowTime = AudioPreferences.getLong("last_score_dialog_show_time")

            // The daily limit applies only when the last show was on the same day as `now`. On a
            // new day the stored daily count is reset to 0, though this call still returns false
            // if another gate fails.
            if (CommonUtils.isSameDay(lastCommonShowTime, now)) {
                if (commonShowCount >= maxCommonCount) return false
            } else {
                AudioPreferences.putInt("score_dialog_show_count", 0)
            }
            if (showCount < maxCount && !hasSubmitKey) {
                val installTime = AudioPreferences.getLong("app_install_time")
                val videoPlayCount = AudioPreferences.getInt("video_play_count", 0)
                val audioPlayCount = AudioPreferences.getInt("audio_play_count", 0)
                // The play-count minimum applies only to the three listed sources; every other
                // source skips it.
                if (com.didiglobal.booster.instrument.sharedpreferences.io.b.isNetworkAvailable(AppGlobals.context)
                    && (now - lastCommonShowTime > intervalMillis)
                    && (now - installTime > firstShowMillis)
                    && (
                        !arrayOf("rate_music", "rate_video", "vdm_pullup").contains(
                            from
                        )
                        ||
                        videoPlayCount >= minCount
                        ||
                        audioPlayCount >= minCount
                    )
                ) {
                    return true
                }
            }
            return false
        }

        /**
         * Only "video_play" and "vdm_pullup" are renamed; every other value is used as its own
         * config key.
         */
        fun mapFunctionKey(from: String) = when(from) {
            "rate_music" -> "rate_music"
            "rate_video" -> "rate_video"
            "video_play" -> "rate_advance_feature"
            "vdm_pullup" -> "rate_pullup"
            else -> from
        }

        @JvmStatic
        fun jumpToGp(context: Context) {
            try {
                var marketIntent = Intent(Intent.ACTION_VIEW)
                marketIntent.data = Uri.parse("market://details?id=" + AppGlobals.context.packageName)
                marketIntent.setPackage("com.android.vending")
                if (marketIntent.resolveActivity(context.packageManager) == null) {
                    val isHuawei = (Build.MANUFACTURER.lowercase(Locale.getDefault()) == "huawei" ||
                            Build.MANUFACTURER.lowercase(Locale.getDefault()) == "honor") &&
                            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    if (isHuawei) {
                        marketIntent.setPackage("com.huawei.appmarket")
                        if (marketIntent.resolveActivity(context.packageManager) == null) {
                            marketIntent.setPackage(null)
                        }
                    } else {
                        marketIntent.setPackage(null)
                    }
                    if (marketIntent.resolveActivity(context.packageManager) == null) {
                        marketIntent = Intent(Intent.ACTION_VIEW).apply { data = Uri.parse("https://play.google.com/store/apps/details?id=" + AppGlobals.context.packageName) }
                        if (marketIntent.resolveActivity(context.packageManager) == null) {
                            return
                        }
                    }
                }
                context.startActivity(marketIntent)
            } catch (error: ActivityNotFoundException) {
                com.didiglobal.booster.instrument.c.logError("RateGuideDialog", "GoogleMarket Intent not found")
            }
        }

        @Suppress("unused")
        @JvmStatic
        fun show(context: Context, from: String, callback: (() -> Unit)? = null) = when {
            canShow(System.currentTimeMillis(), from) -> {
                TaskExecutor.postDelayed(
                    2, RateGuideShowTask(from, context, callback, System.currentTimeMillis()), 100L
                )
                true
            }
            else -> false
        }

        @Suppress("unused")
        fun showNow(context: Context, from: String) {
            RateGuideDialog(context, from).let { rateGuideDialog ->
                rateGuideDialog.show()
            }
        }
    }
}
