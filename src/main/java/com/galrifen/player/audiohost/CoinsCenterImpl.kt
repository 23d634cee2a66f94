/*
 * Implements the coins-page controller by passing each request to navigation, ad placement,
 * remote-resource and analytics helpers. The ad methods work on two placements:
 * "lucky_spin_interstitial" and "lucky_spin_rewardvideo". Reward display depends on whether the
 * "turntable" remote resource is present. If it is, a reward dialog is shown; if not, a toast
 * appears. The turntable page is opened only after that resource is confirmed ready, and the entry
 * is then recorded in preferences and analytics.
 */
package com.galrifen.player.audiohost

import android.content.Context

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController

import com.veltetor.videoplaymd.R
import com.galrifen.bs.AppGlobals
import com.galrifen.pl.base.utils.AudioPreferences
import com.galrifen.player.ad.AdManager
import com.galrifen.player.coins.bean.H5GameInfo
import com.galrifen.player.coins.task.CoinsPageController
import com.galrifen.player.coins.task.InviteInfoProvider
import com.galrifen.player.common.DevModeUtils
import com.galrifen.player.helper.SpeedUpDialogHelper
import com.galrifen.player.manager.ShareHelper
import com.galrifen.player.remoteres.RemoteResManager
import com.galrifen.player.turntable.dialog.TurntableRewardDialog
import com.galrifen.player.turntable.fragment.TurntableFragment
import com.galrifen.player.turntable.viewmodel.CoinsHelper
import com.galrifen.player.utils.AdUtils
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.didiglobal.booster.instrument.c

class CoinsCenterImpl : CoinsPageController {
    /**
     * Going back is allowed only when dev mode is on; in every other case this returns false.
     */
    override fun canGoBack(): Boolean {
        return DevModeUtils.isDevMode()
    }

    override fun openCoinCenter(context: Context) {
        ShareHelper.openCoinCenter(context)
    }

    override fun openGame(fragment: Fragment, info: H5GameInfo) {
        fragment.findNavController().navigateSafe(
            R.id.action_to_web_game, bundleOf(
                "info" to info
            )
        )
    }

    override fun getPageUrl(): String = c.V()

    override fun showAd(
        fragment: Fragment,
        coins: Int,
        type: Int,
        onDone: (Boolean) -> Unit
    ) {
        // launchWhenResumed suspends the block until the fragment is at least RESUMED, so the
        // dialog is never added to the fragment manager while the fragment is stopped. The block
        // is cancelled when the lifecycle is destroyed.
        fragment.lifecycleScope.launchWhenResumed {
            // With the resource present, onDone runs only when the dialog is dismissed. Without
            // it, a toast is shown and onDone runs at once. For example, coins = 50 formats
            // coin_reward with 50.
            if (RemoteResManager.checkResourceExist("turntable")) {
                TurntableRewardDialog(coins, false, true, type).show(
                    fragment.childFragmentManager,
                    dismissCallback = onDone
                )
            } else {
                val msg = AppGlobals.context.getString(R.string.coin_reward, coins)
                SpeedUpDialogHelper.showIconToast(
                    AppGlobals.context,
                    msg,
                    R.drawable.ic_coin
                )
                // The fallback path always reports true, so callers carry on as if the reward was
                // granted.
                onDone(true)
            }
        }
    }

    override fun showPage(fragment: Fragment, from: String, index: Int) {
        fragment.findNavController().navigateSafe(
            R.id.action_to_coins_center, bundleOf(
                "from" to from,
                "index" to index
            )
        )
    }

    override suspend fun checkAd(onDone: (Boolean) -> Unit) {
        AdManager.showRewardWaitLoad("lucky_spin_rewardvideo", true, true, onDone)
    }

    /**
     * Clears the interstitial placement with autoLoad on and starts a reward-video load, preparing
     * both placements for the next spin.
     */
    override fun reset() {
        AdUtils.clearAd("lucky_spin_interstitial", autoLoad = true)
        AdManager.loadReward("lucky_spin_rewardvideo", autoLoad = true)
    }

    override fun refresh() {
        // The interstitial is shown before its placement is cleared with autoLoad; clearing first
        // would leave nothing to show.
        AdUtils.showAd("lucky_spin_interstitial", true)
        AdUtils.clearAd("lucky_spin_interstitial", autoLoad = true)
    }

    override fun getInviteProvider(): InviteInfoProvider = CoinsHelper

    override fun attachPage(fragment: Fragment) {
        fragment.findNavController().navigateUp()
    }

    override fun detachPage(fragment: Fragment) {
        fragment.findNavController().popBackStack()
    }

    /**
     * Asks the user to download the "turntable" resource if it is missing, using download_the_spin
     * as the message. The callback's ok flag decides whether anything follows.
     */
    override fun removePage(fragment: Fragment) {
        // turntable
        RemoteResManager.ensureResourceReady(
            fragment.requireActivity(),
            fragment.requireActivity().resources.getString(R.string.download_the_spin),
            "turntable"
        ) { ok ->
            if (ok) {
                // This runs only when ok is true: it navigates with "coins_center" as the origin,
                // then sets already_enter_wheel and logs float_icon_click. When ok is false,
                // nothing happens.
                fragment.findNavController().navigateSafe(
                    R.id.action_turntable,
                    TurntableFragment.createArgs("coins_center")
                )
                AudioPreferences.putBoolean2("already_enter_wheel", true)
                EventTracker.getInstance().logEventPairs(
                    "lucky_spin_action",
                    "act",
                    "float_icon_click",
                    "from",
                    "coins_center"
                )
            }
        }
    }
}
