/*
 * Drives the receiver side of a transfer. On entry it fills the activity-shared
 * UserProfileViewModel from TransferFacade.delegate, shows a loading ripple, and asks the view
 * model to start a hotspot on first resume, whenever the hotspot connected state turns true, and
 * whenever Wi-Fi becomes enabled. The view model answers through named events: "wifi_name" shows
 * the network name, "qrcode" reveals the QR panel, "create_hotspot_fail" swaps the loading view
 * for a retry panel, and "start_transfer" moves to the session screen. showLoading and the failure
 * handler switch the same views in opposite directions, and back presses are gated by the time
 * recorded in initView.
 */
package com.galrifen.player.transfer

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.ui.ui.SVGAnimationView
import com.galrifen.player.base.BaseVMFragment
import com.galrifen.player.transfer.viewmodel.TransferReceiveViewModel
import com.galrifen.player.ui.dialog.NormalTipDialog
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.elvino.file.transfer.controller.TransferFacade
import com.elvino.file.transfer.protocol.ThumbnailRepository
import com.elvino.file.transfer.protocol.viewmodel.UserProfileViewModel
import com.elvino.hotspot.controller.HotspotFacade

class TransferReceiveFragment : BaseVMFragment<TransferReceiveViewModel>() {

    companion object {

    }

    override fun getLayoutId(): Int = R.layout.nc

    /**
     * Scoped to the activity, so fragments that also use ViewModelProvider(requireActivity()) get
     * this same instance; it is created on first access.
     */
    private val userProfileViewModel: UserProfileViewModel by lazy {
        ViewModelProvider(requireActivity())[UserProfileViewModel::class.java]
    }

    override fun initData(savedInstanceState: Bundle?) {
        // With no delegate, the sid and did become empty, the username falls back to the device
        // model and the avatar type is 0.
        userProfileViewModel.fromSid = TransferFacade.delegate?.getSubtitle() ?: ""
        userProfileViewModel.fromDid = TransferFacade.delegate?.getTitle() ?: ""
        userProfileViewModel.username = TransferFacade.delegate?.getPackageName() ?: Build.MODEL
        userProfileViewModel.avatarType = TransferFacade.delegate?.getVersion() ?: 0
        userProfileViewModel.isSender = false
    }

    override fun initEvent() {
        // The back icon goes through the same five-second check and confirm dialog as the system
        // back key.
        requireView().findViewById<ImageView>(R.id.oo).setOnSafeClickListener {
            onBackPressed()
        }
        requireView().findViewById<Layer>(R.id.al4).setOnSafeClickListener {
            EventTracker.getInstance()
                .logEvent(
                    "receiver_page", "act", "invite"
                )
            findNavController().navigateSafe(
                R.id.action_transfer_invite,
                TransferInviteFragment.createArguments("receive")
            )
        }
        // This panel is visible only after "create_hotspot_fail"; tapping it returns the screen to
        // its loading state before calling handleTimeout(true).
        requireView().findViewById<ConstraintLayout>(R.id.agd).setOnSafeClickListener {
            showLoading()
            HotspotFacade.handleTimeout(true)
        }
        vm().bindVmEventHandler<String>(this, "wifi_name") {
            val tvDeviceName = requireView().findViewById<TextView>(R.id.tvDeviceName)
            tvDeviceName.text = it
        }
        // The payload is a pair whose second element is the QR bitmap; the first element is
        // ignored, and a null payload makes the !! throw.
        vm().bindVmEventHandler<Pair<*, Bitmap>>(this, "qrcode") {
            // initView leaves this panel at alpha 0 and scale 0, so this 300 ms overshoot
            // animation grows it to full size.
            requireView().findViewById<ConstraintLayout>(R.id.agc)
                .animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300)
                .setInterpolator(OvershootInterpolator())
                .setListener(LoadingAnimListener(this))
                .start()
            val ivQRCode = requireView().findViewById<ImageView>(R.id.ivQRCode)
            ivQRCode.setImageBitmap(it!!.second)
            val tvTip2 = requireView().findViewById<TextView>(R.id.tvTip2)
            tvTip2.visibility = View.VISIBLE
        }
        // Reverses showLoading: the ripple is hidden, the pa image, failure text and retry panel
        // are shown, and the tip is hidden again.
        vm().bindVmEventHandler<Void?>(this, "create_hotspot_fail") {
            val amr = requireView().findViewById<SVGAnimationView>(R.id.amr)
            amr.visibility = View.GONE
            val pa = requireView().findViewById<ImageView>(R.id.pa)
            pa.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.abl).setText(R.string.ade)
            val agd = requireView().findViewById<ConstraintLayout>(R.id.agd)
            agd.visibility = View.VISIBLE
            val tvTip2 = requireView().findViewById<TextView>(R.id.tvTip2)
            tvTip2.visibility = View.GONE
        }

        // Only a true value starts the hotspot; null and false are ignored.
        val openState = HotspotFacade.getConnected()
        openState.safeObserve(viewLifecycleOwner, Observer {
            if (it != null && it) {
                vm().handleStartHotspot(this)
            }
        })

        // launchWhenResumed holds the start until the fragment is resumed, so a Wi-Fi change while
        // paused is acted on when the user returns; states other than enabled are ignored.
        val wifiState = HotspotFacade.getWifiState()
        wifiState.safeObserve(viewLifecycleOwner, Observer {
            lifecycleScope.launchWhenResumed {
                when (it) {
                    WifiManager.WIFI_STATE_ENABLED -> {
                        showLoading()
                        vm().handleStartHotspot(this@TransferReceiveFragment)
                    }
                }
            }
        })
        // First start attempt; with the two observers above, handleStartHotspot can be called
        // several times for one visit.
        lifecycleScope.launchWhenResumed {
            vm().handleStartHotspot(this@TransferReceiveFragment)
        }

        // Logs the success result and moves to the session screen in "receive" mode.
        vm().bindVmEventHandler<Void?>(this, "start_transfer") {
            EventTracker.getInstance()
                .logEvent(
                    "receiver_page", "result", "succ"
                )
            findNavController().navigateSafe(
                R.id.action_transfer_receive_to_session,
                TransferSessionFragment.createArgs("receive")
            )
        }
    }

    /**
     * Set in initView; while it is still 0 the difference is large, so the dialog path is taken.
     */
    private var enterTime = 0L

    override fun onBackPressed() {
        val current = System.currentTimeMillis()
        // Within the first five seconds the page is left without asking
        if (current - this.enterTime < 5000) {
            super.onBackPressed()
            return
        }
        // After five seconds the exit attempt is logged and a confirm dialog decides; cancelling
        // leaves the page open.
        EventTracker.getInstance().logEvent("receiver_page", "act", "exit")
        NormalTipDialog(context = requireContext(),
            title = getString(R.string.a7v),
            msg = getString(R.string.a7w),
            normalClickListener = object : NormalTipDialog.NormalClickCallback {
                override fun onConfirm() {
                    EventTracker.getInstance()
                        .logEvent(
                            "receiver_page", "act", "exit_ok"
                        )
                    // The qualified super reaches the base class's back handling from inside the
                    // anonymous callback, bypassing this override so the dialog is not shown
                    // again.
                    super@TransferReceiveFragment.onBackPressed()
                }

                override fun onCancel() {

                }

            },
            positiveText = getString(R.string.a5k),
            negativeText = getString(R.string.oc),
            isHideNegative = false
        ).show()
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventTracker.getInstance().logEvent("receiver_page", "act", "imp")
        enterTime = System.currentTimeMillis()
        requireView().findViewById<ConstraintLayout>(R.id.a0t)
            .background = DrawableUtils.createGradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            Color.parseColor("#2ACD61"),
            Color.parseColor("#67E07F"),
            0
        )
        // Zero alpha and scale are the start point of the animation run when the "qrcode" event
        // arrives.
        requireView().findViewById<ConstraintLayout>(R.id.agc).alpha = 0f
        requireView().findViewById<ConstraintLayout>(R.id.agc).scaleX = 0f
        requireView().findViewById<ConstraintLayout>(R.id.agc).scaleY = 0f
        requireView().findViewById<Layer>(R.id.al5).background =
            DrawableUtils.createRectShape(Color.WHITE, DimensionUtils.dpToPxInt(4))
        requireView().findViewById<Layer>(R.id.al4).background =
            DrawableUtils.createRippleBackground(
                DimensionUtils.dpToPxInt(8), resources.getColor(R.color.white_10_p)
            )
        requireView().findViewById<TextView>(R.id.tvInvite)
            .setTextColor(resources.getColor(R.color.textColorPrimary))
        requireView().findViewById<ImageView>(R.id.ivInvite).setImageResource(R.drawable.a30)
        // The brand is matched case-insensitively; brands not listed get the a0u image.
        requireView().findViewById<ImageView>(R.id.p7)
            .apply {
                setImageResource(
                    when {
                        "Huawei".equals(Build.BRAND, true) -> R.drawable.a0w
                        "Xiaomi".equals(Build.BRAND, true) -> R.drawable.a14
                        "OPPO".equals(Build.BRAND, true) -> R.drawable.a0y
                        "vivo".equals(Build.BRAND, true) -> R.drawable.a12
                        "samsung".equals(Build.BRAND, true) -> R.drawable.a10
                        else -> R.drawable.a0u
                    }
                )
            }

        requireView().findViewById<ImageView>(R.id.p7)
            .background = DrawableUtils.createSolidShape(Color.WHITE)
        requireView().findViewById<ImageView>(R.id.ake)
            .background = DrawableUtils.createSolidShape(resources.getColor(R.color.ii))
        // Puts this activity-scoped view model into ThumbnailRepository's field, so that object
        // keeps a reference to it.
        ThumbnailRepository.userProfileViewModel = userProfileViewModel
        // The loading state lasts until a "qrcode" or "create_hotspot_fail" event replaces it.
        showLoading()
        val text = requireContext().getString(R.string.ady)
        // The tip is a format string filled with another string resource; it stays hidden until
        // the QR code is shown.
        requireView().findViewById<TextView>(R.id.tvTip2).text =
            String.format(text, requireContext().getString(R.string.aeb))
    }

    override fun onTitleRightViewClick(view: View, rightNumber: Int) {

    }

    /**
     * Puts the status area into its waiting state and restarts the ripple animation; it is called
     * on entry, on retry and when Wi-Fi is enabled.
     */
    fun showLoading() {
        val pa = requireView().findViewById<ImageView>(R.id.pa)
        pa.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.abl).setText(R.string.adz)
        val amr = requireView().findViewById<SVGAnimationView>(R.id.amr)
        amr.visibility = View.VISIBLE
        requireView().findViewById<SVGAnimationView>(R.id.amr).playFile(
            "ripple.svga"
        )
        val agd = requireView().findViewById<ConstraintLayout>(R.id.agd)
        agd.visibility = View.GONE
        val tvTip2 = requireView().findViewById<TextView>(R.id.tvTip2)
        tvTip2.visibility = View.GONE
    }

}
