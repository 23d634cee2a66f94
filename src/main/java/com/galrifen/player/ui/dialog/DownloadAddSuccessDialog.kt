/*
 * Shows a bottom sheet confirming that a download was added, set up through chained setters before
 * show and read once the view exists. onViewCreated fills in the name, picks a banner or native
 * ad, wires the close and downloads buttons through DismissOrNavigateListener, and checks in a
 * coroutine whether siteInfo's URL is already bookmarked. A close or cancel calls
 * showDismissRemindDialogIfNeed, which may offer the add-site guide or the earn-coin dialog.
 * onDismiss runs on every dismissal: it preloads an interstitial unless an ad or the downloads
 * button cleared showInterstitial, passes taskParam on, and drops the banner's show callback.
 */
package com.galrifen.player.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.didiglobal.booster.instrument.sharedpreferences.io.show
import com.didiglobal.booster.instrument.sharedpreferences.io.gone
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.internal.c
import com.veltetor.videoplaymd.R
import com.galrifen.ad.mediator.publish.NativeAdView
import com.galrifen.ad.mediator.publish.adobject.BannerAdObject
import com.galrifen.ad.mediator.publish.wapper.NativeAdManager
import com.galrifen.bwsr.publish.Publisher
import com.galrifen.dl.publish.TaskParam
import com.galrifen.pl.base.utils.ActivityStack
import com.galrifen.pl.ui.model.SiteInfo
import com.galrifen.player.ad.BannerPlacementHelper
import com.galrifen.player.manager.BillingManager
import com.galrifen.player.ui.activities.MainActivity
import com.galrifen.player.ui.dialog.download_intercept.EarnMoreCoinDialog
import com.galrifen.player.ui.fragment.DownloadsFragment
import com.galrifen.player.ui.widget.SkinBannerAdView
import com.galrifen.player.ui.widget.SkinNativeAdView
import com.galrifen.player.utils.InterstitialAdHelper
import com.galrifen.player.utils.ext.DeeplinkBean
import com.galrifen.player.utils.ext.navigateSafe
import kotlinx.coroutines.launch

class DownloadAddSuccessDialog : BottomSheetDialogFragment() {

    private var name: String = ""

    private var siteInfo: SiteInfo? = null

    private var taskParam: TaskParam? = null

    private var deeplinkBean: DeeplinkBean? = null

    /**
     * Cleared by an ad action or the downloads button so that onDismiss skips the interstitial
     * preload; starts true unless setShowInterstitial changed it.
     */
    private var showInterstitial: Boolean = true

    private var shouldShowEarnCoin: Boolean = false

    /**
     * Written by the bookmark coroutine in onViewCreated and false until it finishes, so a very
     * quick cancel treats the site as not yet bookmarked.
     */
    private var siteHasAdded: Boolean = false

    /**
     * Serves as the fragment tag in show and is passed to the downloads screen as its source.
     */
    private val from: String = "add_success_dialog"

    /**
     * Set only when a banner ad is bound, so onDismiss can remove that placement's show callback;
     * it stays empty for a native ad or no ad.
     */
    private var bannerId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.ct, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.acd).text = name
        setupAd()
        // Mode 0 closes the sheet and may then show a reminder dialog; mode 1 opens the downloads
        // screen.
        requireView().findViewById<ImageView>(R.id.dp).setOnSafeClickListener { DismissOrNavigateListener(0, this).invoke(it) }
        // A back press or outside tap cancels the dialog, which offers the same reminder dialogs
        // as the close button.
        dialog?.setOnCancelListener {
            showDismissRemindDialogIfNeed()
        }
        requireView().findViewById<TextView>(R.id.e1).setOnSafeClickListener { DismissOrNavigateListener(1, this).invoke(it) }
        // The lookup runs only when a site was given, and it matches each bookmark's URL against
        // siteInfo's URL.
        siteInfo?.let {
            lifecycleScope.launch {
                val bookmarks = Publisher.getAllBookmarks()
                siteHasAdded = bookmarks.any { it.url == siteInfo?.url }
            }
        }
        // Hides the downloads button when the main activity's navigation is already at destination
        // R.id.ie.
        val act = ActivityStack.getInstance().getTopActivity()
        if (act is MainActivity && act.navController?.currentDestination?.id == R.id.ie) {
            requireView().findViewById<TextView>(R.id.e1).visibility = View.GONE
        }
    }

    private fun setupAd() {
        // A deeplink may replace the native placement; otherwise download_native is tried first,
        // with download_native_banner as the second candidate.
        val placement = deeplinkBean?.getPlacementId("outvideo_pause_native") ?: "download_native"
        val result = BannerPlacementHelper.getFirstAvailableAd(placement, "download_native_banner")
        // Premium users and a missing ad both hide the native view and return before any ad is
        // bound.
        if (BillingManager.isPremium() || result == null) {
            requireView().findViewById<SkinNativeAdView>(R.id.wp).visibility = View.GONE
            return
        }

        if (result.adObject is BannerAdObject) {
            // Kept so that onDismiss can still remove the callback if the banner's own callback
            // never fires.
            bannerId = result.usePlacement
            requireView().findViewById<SkinNativeAdView>(R.id.wp)?.gone()
            requireView().findViewById<SkinBannerAdView>(R.id.af7).show()
            requireView().findViewById<SkinBannerAdView>(R.id.af7)
                .bindAd(result, BannerPlacementHelper.rectangleWidthRatio) {
                    showInterstitial = false
                    dismissAllowingStateLoss()
                    NativeAdManager.showCallbacks.remove(result.usePlacement)
                }
            return
        }
        // Any result that is not a banner goes into the native view, tagged with its own source
        // string.
        requireView().findViewById<SkinNativeAdView>(R.id.wp)?.apply {
            visibility = View.VISIBLE
            from = "download_task_add_native"
            setupAd(result)
            setOnAdActionListener(object : NativeAdView.NativeAdActionListener {
                override fun onAction(isClick: Boolean) {
                    showInterstitial = false
                    dismissAllowingStateLoss()
                }
            })
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Only preloads the interstitial and does not show it; a deeplink may supply the
        // placement, otherwise download_dialog_interstitial is used.
        if (showInterstitial) {
            val placement = deeplinkBean?.getPlacementId("outvideo_exit_interstitial") ?: "download_dialog_interstitial"
            InterstitialAdHelper.preloadVideoInterstitial(placement)
        }
        // When set, taskParam is posted under show_speed_up_dialog_if_need on every dismissal,
        // including those caused by ad actions.
        taskParam?.let {
            c.get("show_speed_up_dialog_if_need", TaskParam::class.java).post(it)
        }
        NativeAdManager.showCallbacks.remove(bannerId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows at most one follow-up dialog. The add-site guide is tried when a site is given and not
     * bookmarked; the earn-coin dialog appears only if the guide was not shown and the flag is
     * set. For example, with siteHasAdded false and the guide's show returning false, the
     * earn-coin dialog can still appear.
     */
    fun showDismissRemindDialogIfNeed() {
        val showGuide = !siteHasAdded && siteInfo?.let {
            AddSiteGuideDialog.show(requireContext(), "download_task", it, null)
        } == true
        if (!showGuide && shouldShowEarnCoin) {
            EarnMoreCoinDialog(requireContext()).showIfNeed()
        }
    }

    /**
     * One click handler serves both buttons, chosen by mode; any other mode value does nothing.
     */
    private class DismissOrNavigateListener(private val mode: Int, private val dialog: DownloadAddSuccessDialog) : (View) -> Unit {
        override fun invoke(view: View) {
            when (mode) {
                0 -> {
                    dialog.dismissAllowingStateLoss()
                    dialog.showDismissRemindDialogIfNeed()
                }
                1 -> {
                    val act = ActivityStack.getInstance().getTopActivity()
                    if (act is MainActivity) {
                        act.navController?.navigateSafe(
                            destinationId = R.id.action_downloads,
                            args = DownloadsFragment.createArguments(dialog.getFrom())
                        )
                    }
                    // Cleared before dismissal so that onDismiss, which reads it, skips the
                    // interstitial preload.
                    dialog.showInterstitial = false
                    dialog.dismissAllowingStateLoss()
                }
            }
        }
    }


    /**
     * Each setter returns the dialog for chaining and must run before show, because onViewCreated
     * reads the fields; the values live only in fields, not in fragment arguments.
     */
    fun setName(name: String): DownloadAddSuccessDialog {
        this.name = name
        return this
    }

    fun setSiteInfo(siteInfo: SiteInfo?): DownloadAddSuccessDialog {
        this.siteInfo = siteInfo
        return this
    }

    fun setTaskParam(taskParam: TaskParam?): DownloadAddSuccessDialog {
        this.taskParam = taskParam
        return this
    }

    fun setDeeplinkBean(deeplinkBean: DeeplinkBean?): DownloadAddSuccessDialog {
        this.deeplinkBean = deeplinkBean
        return this
    }

    fun setShowInterstitial(showInterstitial: Boolean): DownloadAddSuccessDialog {
        this.showInterstitial = showInterstitial
        return this
    }

    fun shouldShowEarnCoinDialog(shouldShowEarnCoin: Boolean): DownloadAddSuccessDialog {
        this.shouldShowEarnCoin = shouldShowEarnCoin
        return this
    }

    /**
     * Returns without showing when the manager is destroyed or has already saved its state, where
     * a fragment transaction is not allowed.
     */
    fun show(manager: FragmentManager) {
        if (manager.isDestroyed || manager.isStateSaved) return
        super.show(manager, from)
    }

    fun getFrom(): String {
        return from
    }

}
