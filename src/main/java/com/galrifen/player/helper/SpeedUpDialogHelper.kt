/*
 * Runs the speed-up flow in which a user spends coins or watches a reward ad, and reports each
 * step through the DeeplinkBean. The download dialog branches into the coin path or the ad path.
 * On most branches the caller's close callback receives a SpeedUpResult whose message names the
 * outcome. The ad path can loop: continue and retry dialogs call showSpeedUpAd again until an ad
 * is earned or the user gives up. Remote-config timeouts and flags are read lazily on first use,
 * so RemoteConfig must be initialized before any of them is touched. Every report and extra call
 * is skipped when the bean is null.
 */
package com.galrifen.player.helper

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.veltetor.videoplaymd.R
import com.galrifen.dl.publish.DownloadManager
import com.galrifen.dl.publish.DownloadUrl
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.player.ad.AdManager
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.ui.dialog.CoinCostDialog
import com.galrifen.player.ui.dialog.DownloadSpeedUpDialog
import com.galrifen.player.ui.dialog.LoadingAdDialog
import com.galrifen.player.ui.dialog.SpeedAgainDialog
import com.galrifen.player.ui.dialog.SpeedCoinFailDialog
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.getSpeedUpCostCoins
import com.galrifen.player.utils.ext.getSpeedUpRewardKey
import com.galrifen.player.utils.ext.reportSpeedUp
import com.galrifen.player.utils.ext.setExtra
import com.galrifen.recg.RecgChecks
import com.galrifen.recg.RemoteConfig

object SpeedUpDialogHelper {
    /**
     * The message is the outcome reason used by the callers: "coin_speed", "ad_speed",
     * "coins_notenough", "ad_incomplete" or "ad_fail".
     */
    data class SpeedUpResult(
        val success: Boolean,
        val message: String
    ) {
        /**
         * Sends speedup_suc or speedup_fail with the same from and message, and does nothing for a
         * null bean.
         */
        fun reportResult(bean: DeeplinkBean?, from: String) {
            when {
                success -> bean?.reportSpeedUp("speedup_suc", from, message)
                else -> bean?.reportSpeedUp("speedup_fail", from, message)
            }
        }
    }

    // Remote config values; the remote config has to be initialized before they are read
    private val backPressEnabled by lazy {
        RecgChecks.checkInitialized(RemoteConfig.initParams, "please call init method first")
        RemoteConfig.getFunctionConfig("speed_control", "speed_dialog_show")
            .getInt("play_speed_dialog_backpress_status", 1) == 1
    }

    /**
     * The config is in seconds: the default 60 becomes 60000 ms, passed to
     * DownloadManager.speedUpTask.
     */
    private val downloadSpeedUpTimeout by lazy {
        RecgChecks.checkInitialized(RemoteConfig.initParams, "please call init method first")
        RemoteConfig.getFunctionConfig("speed_control", "speed_up")
            .getInt("download_speed_up_time", 60) * 1000L
    }

    /**
     * The default of 10 seconds becomes 10000 ms, passed as the LoadingAdDialog load timeout.
     */
    private val adLoadTimeout by lazy {
        RecgChecks.checkInitialized(RemoteConfig.initParams, "please call init method first")
        RemoteConfig.getFunctionConfig("speed_control", "speed_up")
            .getLong("ad_load_timeout", 10) * 1000
    }

    /**
     * Tries the bean's own reward key first. If there is no key or AdManager has no ad for it, a
     * "play" cache type falls back to the "play_speed_up_reward_int" placement. Otherwise the
     * result is null, which makes showSpeedUpAd load the ad through LoadingAdDialog.
     */
    fun getSpeedUpAd(bean: DeeplinkBean?) =
        bean?.getSpeedUpRewardKey()?.let { adKey ->
            AdManager.getRewardAd(adKey)
        } ?: when {
            bean != null && bean.cacheType == "play" ->
                (bean.getPlacementId("play_speed_up_reward_int"))?.let { defaultAdKey ->
                    AdManager.getRewardAd(defaultAdKey)
                }
            else -> null
        }

    /**
     * Any config value other than 1 disables back press. The default of 1 keeps it enabled.
     */
    fun isBackPressDisabled() = !backPressEnabled

    /**
     * Requests both reward placements. Each one is skipped when info is null or the placement id
     * is missing.
     */
    fun preloadSpeedUpAds(info: DeeplinkBean?) {
        info?.getPlacementId("play_speed_up_reward_int")?.let {
            AdManager.loadReward(it, info.getAdParams())
        }
        info?.getPlacementId("play_speed_up_reward")?.let {
            AdManager.loadReward(it, info.getAdParams())
        }
    }

    /**
     * The close button only reports a click and never invokes close. Only the coin and ad paths
     * produce a SpeedUpResult.
     */
    fun showDownloadSpeedUpDialog(
        context: Context,
        info: DeeplinkBean?,
        close: (SpeedUpResult) -> Unit,
    ) {
        info?.setExtra("imp", "download_speed_up_dialog")
        DownloadSpeedUpDialog(context)
            .setCostCoins(info?.getSpeedUpCostCoins())
            .onCostCoins {
                info?.reportSpeedUp("click", "download_speed_up_dialog", "coin_speed")
                showCoinCostDialog(context, info, close)
            }
            .onWatchAd {
                info?.reportSpeedUp("click", "download_speed_up_dialog", "ad_speed")
                showSpeedUpAd(context, info, close = close)
            }
            .onClose {
                info?.reportSpeedUp("click", "download_speed_up_dialog", "close_button")
            }.show()
    }

    /**
     * A "load_error" loadType reports as ad_loadfail_dialog with retry_button, and any other value
     * as ad_continue_remind_dialog with continue_button. onResult gets true from the action and
     * false from the close button.
     */
    private fun showSpeedAgainDialog(
        context: Context,
        info: DeeplinkBean?,
        loadType: String,
        onResult: (Boolean) -> Unit,
    ) {
        val from: String
        val clickButton: String
        if ("load_error" == loadType) {
            from = "ad_loadfail_dialog"
            clickButton = "retry_button"
        } else {
            from = "ad_continue_remind_dialog"
            clickButton = "continue_button"
        }
        info?.setExtra("imp", from)
        SpeedAgainDialog(context).setRetryType(loadType, info?.cacheType)
            .setOnClose {
                info?.reportSpeedUp("click", from, "close_button")
                onResult(false)
            }.showWithRetryAction {
                info?.reportSpeedUp("click", from, clickButton)
                onResult(true)
            }
    }

    fun showStringToast(context: Context, @StringRes textId: Int, @DrawableRes iconId: Int) {
        showIconToast(context, context.getString(textId), iconId)
    }

    /**
     * An iconId of -1 means no icon view is added, leaving only the text.
     */
    fun showIconToast(context: Context, text: String, @DrawableRes iconId: Int) {
        val toast = Toast(context)
        val container = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.BOTTOM
            val padding = resources.getDimension(R.dimen.n6).toInt()
            setPadding(resources.getDimension(R.dimen.mv).toInt(), padding, resources.getDimension(R.dimen.mv).toInt(), padding)
            // Dark mode gets the light background and light mode the other drawable, so the toast
            // contrasts with the screen.
            val (textColor, backgroundId) = if (SkinManager.isDarkMode()) {
                R.color.ay to R.drawable.bg_speed_toast_light
            } else {
                R.color.ig to R.drawable.hc
            }
            setBackgroundResource(backgroundId)
            if (iconId != -1) {
                val size = resources.getDimension(R.dimen.o3).toInt()
                addView(ImageView(context).apply {
                    setImageResource(iconId)
                }, LinearLayout.LayoutParams(size, size).apply {
                    marginEnd = DimensionUtils.dpToPxInt(6)
                })
            }
            addView(TextView(context).apply {
                setTextColor(ContextCompat.getColor(context, textColor))
                this.text = text
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            })
        }
        toast.view = container
        // The toast is pushed down from the center by a fraction of the screen height: a height of
        // 1920 px gives 480 px in portrait, and a height of 1080 px gives 135 px in landscape.
        toast.setGravity(Gravity.CENTER, 0,
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                context.resources.displayMetrics.heightPixels / 8
            } else {
                context.resources.displayMetrics.heightPixels / 4
            })
        toast.duration = Toast.LENGTH_LONG
        toast.show()
    }

    fun showCoinCostDialog(
        context: Context,
        info: DeeplinkBean?,
        close: (SpeedUpResult) -> Unit
    ) {
        // Success closes with "coin_speed". Failure opens SpeedCoinFailDialog instead, where
        // "next_time" closes with "coins_notenough".
        CoinCostDialog(context)
            .costCoinsToSpeedUp(info) { success ->
                if (success) {
                    close(SpeedUpResult(true, "coin_speed"))
                } else {
                    info?.setExtra("imp", "coins_notenough_dialog")
                    SpeedCoinFailDialog(context)
                        .setOnClose {
                            info?.reportSpeedUp("click", "coins_notenough_dialog", "next_time")
                            close(SpeedUpResult(false, "coins_notenough"))
                        }
                        .setOnSpeedUp {
                            info?.reportSpeedUp("click", "coins_notenough_dialog", "get_free_coins")
                            // The free-coin ad runs with no load-error retry and no continue
                            // prompt. Its result is only reported and shown as a toast, and the
                            // outer close callback is not invoked on this branch.
                            showSpeedUpAd(context, info, retryOnLoadError = false, allowCloseAd = false) {
                                if (it.success) {
                                    info?.reportSpeedUp(
                                        "speedup_suc", "coins_notenough_dialog",
                                        "obtain_coins_free"
                                    )
                                    showStringToast(
                                        context,
                                        R.string.text_free_acquisition, R.drawable.ic_toast_reward
                                    )
                                } else {
                                    info?.reportSpeedUp(
                                        "speedup_fail", "coins_notenough_dialog",
                                        "obtain_coins_free"
                                    )
                                    showStringToast(context, R.string.text_fail, R.drawable.ic_toast_error)
                                }
                            }
                        }
                        .show()
                }
            }
    }


    fun showSpeedUpAd(
        context: Context,
        info: DeeplinkBean?,
        retryOnLoadError: Boolean = true,
        allowCloseAd: Boolean = true,
        close: (SpeedUpResult) -> Unit,
    ) {
        // An earned reward always closes with success. An unearned one either offers the continue
        // dialog, when allowCloseAd is true, or closes with "ad_incomplete".
        val onAdResult: (Boolean) -> Unit = { isEarn ->
            when {
                isEarn -> close(SpeedUpResult(true, "ad_speed"))
                allowCloseAd -> showSpeedAgainDialog(
                    context,
                    info,
                    "close_ad"
                ) {
                    if (it) {
                        // Continuing calls the whole method again with the same flags, so a user
                        // can go through several unearned ads before a result is delivered.
                        showSpeedUpAd(context, info, retryOnLoadError, allowCloseAd, close)
                    } else {
                        close(SpeedUpResult(false, "ad_incomplete"))
                    }
                }

                else -> close(SpeedUpResult(false, "ad_incomplete"))
            }
        }
        getSpeedUpAd(info).let { adObject ->
            when {
                // A cached ad is shown at once. Otherwise LoadingAdDialog loads one within
                // adLoadTimeout and passes the earned flag to the same onAdResult.
                adObject != null -> AdManager.showRewardAd(adObject, onAdResult)
                else -> LoadingAdDialog(context).onContinue(onAdResult).onLoadError {
                    when {
                        retryOnLoadError -> showSpeedAgainDialog(
                            context,
                            info,
                            "load_error"
                        ) {
                            if (it) {
                                // The retry passes only close, so both retryOnLoadError and
                                // allowCloseAd take their default value of true in the new
                                // attempt.
                                showSpeedUpAd(context, info, close = close)
                            } else {
                                close(SpeedUpResult(false, "ad_fail"))
                            }
                        }

                        else -> close(SpeedUpResult(false, "ad_fail"))
                    }
                }.loadAd(info, adLoadTimeout)
            }
        }
    }

    // Without a task key, the key is looked up from the url
    fun reportDownloadSpeedUp(url: DownloadUrl? = null, taskKey: String? = null) {
        (taskKey ?: url?.let { DownloadManager.getTaskKey(it) })?.let {
            // When neither the task key nor a lookup from the url yields a key, nothing is sped
            // up.
            DownloadManager.speedUpTask(it, downloadSpeedUpTimeout)
        }
    }
}
