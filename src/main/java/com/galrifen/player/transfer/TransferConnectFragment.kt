/*
 * Runs the sender's connect screen: the wifi_info argument goes to the view model, which asks
 * WifiController to join the network it describes, and WifiController callbacks then switch the
 * screen between a ripple animation and a retry button. On a successful connection the fragment
 * fills the shared UserProfileViewModel, starts a transfer session and sets needStartSend, so the
 * first non-empty profile list from ProfileManager navigates to the session screen. Both listeners
 * are added in initEvent and removed in onDestroyView. Backing out asks for confirmation before
 * disconnecting Wi-Fi.
 */
package com.galrifen.player.transfer

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.transition.TransitionManager
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.common.init.closeSession
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.elvino.common.protocol.ProtocolParser
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.controller.TransferSessionStarter
import com.elvino.file.transfer.listener.TransferActionListener
import com.elvino.file.transfer.listener.ViewModelListListener
import com.elvino.file.transfer.manager.ProfileManager
import com.elvino.file.transfer.protocol.ThumbnailRepository
import com.elvino.file.transfer.protocol.viewmodel.UserProfile
import com.elvino.file.transfer.protocol.viewmodel.UserProfileViewModel
import com.zalretra.core.WifiController
import com.zalretra.core.model.WifiConnectInfo as WifiConnectModel
import com.zalretra.listener.WifiListener as WifiConnectListener
import com.zalretra.wifiConnect.WifiConnectError as ConnectErrorCode
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class TransferConnectFragment : BaseVMFragment<TransferConnectViewModel>() {

    /**
     * Set true by a connection success and by the session's start and stop callbacks; the first
     * non-empty onItemsAdded clears it, so each setting yields at most one navigation.
     */
    var needStartSend = false

    /**
     * Read once from the arguments, defaulting to an empty string; requireArguments throws if the
     * fragment has no arguments bundle.
     */
    val mWifiInfoStr: String by lazy {
        requireArguments().getString("wifi_info", "")
    }

    /**
     * Scoped to the activity, so other fragments of the same activity get this same instance.
     */
    val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(requireActivity()).get(UserProfileViewModel::class.java)
    }

    private val userProfileUpdateListener = object : ViewModelListListener {
        override fun onItemsAdded(userProfileList: List<UserProfile>) {
            // Profile lists that arrive before a connection succeeded, or that are empty, are
            // ignored.
            if (needStartSend && userProfileList.isNotEmpty()) {
                needStartSend = false
                val userProfile = userProfileList.first()
                ProfileManager.currentProfile = userProfile
                // Navigation waits until the fragment is resumed, so a profile reported while
                // paused navigates on return.
                lifecycleScope.launchWhenResumed {
                    // The first action applies only while the R.id.ar7 destination is on the back stack
                    try {
                        // Any exception in this block, not only a failed back-stack lookup, falls
                        // through to the second action.
                        findNavController().getBackStackEntry(R.id.ar7)
                        findNavController().navigateSafe(R.id.action_transfer_connect_to_session1, TransferSessionFragment.createArgs("send"))
                    } catch (e: Exception) {
                        findNavController().navigateSafe(R.id.action_transfer_connect_to_session2, TransferSessionFragment.createArgs("send"))
                    }
                }
            }
        }

        override fun onItemsRemoved(userProfileList: List<UserProfile>) {
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.n6
    }

    override fun initView(savedInstanceState: Bundle?) {
        // A top-to-bottom two-color gradient with square corners.
        requireView().findViewById<ConstraintLayout>(R.id.a0t).run {
            background = GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(
                    Color.parseColor("#2ACD61"), Color.parseColor("#67E07F")
                )
            ).apply {
                cornerRadius = 0f
            }
        }
        requireView().findViewById<SVGAnimationView>(R.id.amr).run {
            playFile("ripple.svga")
        }
        // The activity-scoped view model is handed to ThumbnailRepository each time the view is
        // created.
        ThumbnailRepository.userProfileViewModel = userProfileViewModel
        requireView().findViewById<TextView>(R.id.ast).run {
            background = DrawableUtils.createRippleBackground(DimensionUtils.dpToPxInt(8), Color.WHITE)
        }
    }

    override fun initEvent() {
        WifiController.addListener(wifiConnectResultListener)
        val listeners = ProfileManager.userProfileUpdateListeners
        // The contains check keeps a second initEvent on the same instance from registering the
        // listener twice.
        if (!listeners.contains(userProfileUpdateListener)) {
            listeners.add(userProfileUpdateListener)
            // Deliver the profiles that are already known to the newly added listener
            val userProfileList = ProfileManager.userProfileList
            if (userProfileList.isNotEmpty()) {
                // Replays profiles already known; this acts only if needStartSend is already true.
                userProfileUpdateListener.onItemsAdded(userProfileList)
            }
        }
        // Connection starts immediately; the retry button repeats the same call with the same
        // string.
        vm().handleScanResult(mWifiInfoStr)
        requireView().findViewById<TextView>(R.id.ast).setOnClickListener {
            EventTracker.getInstance().logEvent("sender_page", "act", "try_again")
            vm().handleScanResult(mWifiInfoStr)
        }
        // For example a query of "?sid=abc" shows "abc"; without a sid parameter the text is
        // empty.
        val sid = Uri.parse(mWifiInfoStr).getQueryParameter("sid") ?: ""
        requireView().findViewById<ImageView>(R.id.p7)
            .setImageResource(R.drawable.a0u)
        requireView().findViewById<TextView>(R.id.a_t).run {
            text = sid
        }
        requireView().findViewById<ImageView>(R.id.oo).setOnSafeClickListener {
            onBackPressed()
        }
    }

    private val wifiConnectResultListener = object : WifiConnectListener {
        override fun onWifiStateChanged(isReady: Boolean, currentSSID: String) {
        }

        override fun onConnectStart() {
            // The view updates run on the main dispatcher.
            MainScope().launch {
                requireView().findViewById<ImageView>(R.id.p7)
                    .setImageResource(R.drawable.a0u)
                requireView().findViewById<TextView>(R.id.abl).run {
                    text = getString(R.string.a74)
                }
                requireView().findViewById<SVGAnimationView>(R.id.amr).visibility = View.VISIBLE

                requireView().findViewById<TextView>(R.id.ast).visibility = View.GONE

                TransitionManager.beginDelayedTransition(
                    requireView().findViewById(R.id.a0t)
                )
            }
        }

        override fun onConnectSuccess(wifiConnectModel: WifiConnectModel) {
            // Set before the session starts so profiles reported from here on trigger navigation.
            needStartSend = true
            EventTracker.getInstance().logEventPairs("sender_page", "act", "connect", "result", "succ")
            requireView().findViewById<TextView>(R.id.abl).run {
                text = getString(R.string.ad5)
            }

            // With no delegate the ids become empty and the user name falls back to the device
            // model.
            userProfileViewModel.fromSid = TransferFacade.delegate?.getSubtitle() ?: ""
            userProfileViewModel.fromDid = TransferFacade.delegate?.getTitle() ?: ""
            userProfileViewModel.username = TransferFacade.delegate?.getPackageName() ?: Build.MODEL
            val brand = Build.BRAND
            // Brand names compare ignoring case, so a Build.BRAND of "HUAWEI" gives 66 and any
            // unlisted brand gives 65.
            userProfileViewModel.avatarType = when {
                "Huawei".equals(brand, true) -> 66
                "Xiaomi".equals(brand, true) -> 67
                "OPPO".equals(brand, true) -> 68
                "vivo".equals(brand, true) -> 69
                "samsung".equals(brand, true) -> 70
                else -> 65
            }
            userProfileViewModel.isSender = true

            // defaultController must implement TransferSessionStarter, otherwise the cast throws
            // ClassCastException.
            val sid = ProtocolParser.parse(mWifiInfoStr).sid
            (TransferFacade.defaultController as TransferSessionStarter)
                .startSession(true, sid, false, object : TransferActionListener {
                    override fun onStart() {
                        // Both start and stop set the flag again, so the next profile list
                        // reported navigates once more.
                        needStartSend = true
                    }

                    override fun onStop() {
                        needStartSend = true
                    }

                    override fun onRetry() {
                    }
                })
        }

        override fun onConnectFailed(errorCode: ConnectErrorCode, wifiConnectModel: WifiConnectModel) {
            EventTracker.getInstance().logEventPairs("sender_page", "act", "connect", "result", "fail")
            // On failure the animation is hidden and the retry button shown, the reverse of
            // onConnectStart.
            requireView().findViewById<ImageView>(R.id.p7)
                .setImageResource(R.drawable.a0v)
            requireView().findViewById<TextView>(R.id.abl).run {
                text = getString(R.string.ad4)
            }
            requireView().findViewById<TextView>(R.id.ast).visibility = View.VISIBLE

            requireView().findViewById<SVGAnimationView>(R.id.amr).visibility = View.GONE

            TransitionManager.beginDelayedTransition(
                requireView().findViewById(R.id.a0t)
            )
        }

        override fun onDirectConnect(wifiConnectModel: WifiConnectModel) {
        }
    }

    override fun onBackPressed() {
        // Only onConfirm leaves the screen; onCancel keeps it as it is.
        NormalTipDialog(requireContext(),
            getString(R.string.a7l),
            getString(R.string.a7k),
            object : NormalTipDialog.NormalClickCallback {
                override fun onConfirm() {
                    com.galrifen.player.common.init.CommonUtils.transferFile(TransferFacade, "exit_send_page")
                    // Wi-Fi is disconnected before the base back handling runs.
                    WifiController.disconnect()
                    super@TransferConnectFragment.onBackPressed()
                }

                override fun onCancel() {
                }
            },
            positiveText = getString(R.string.a5k),
            negativeText = getString(R.string.oc),
            isHideNegative = false
        ).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removing both listeners keeps their callbacks from calling requireView after the view is
        // gone, where it would throw IllegalStateException.
        WifiController.removeListener(wifiConnectResultListener)
        val listeners = ProfileManager.userProfileUpdateListeners
        if (listeners.contains(userProfileUpdateListener)) {
            listeners.remove(userProfileUpdateListener)
        }
    }

    override fun onTitleRightViewClick(v: View, position: Int) {
    }

    companion object{

    }
}
