/*
 * Acts as the transfer home screen: it logs its page view and impression and offers three entry
 * points, send, receive and invite. Each tap logs a transfer_home click event, then navigates with
 * a destination action and an argument bundle. Receive branches on PermissionManager.needsGuide
 * for TYPE_RECEIVE. A true result goes straight to the receive screen, and a false result goes to
 * the permission screen.
 */
package com.galrifen.player.transfer

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.helper.widget.Layer
import androidx.navigation.fragment.findNavController
import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.base.BaseTitleFragment
import com.galrifen.player.common.skin.SkinManager
import com.galrifen.player.utils.EventTracker
import com.galrifen.player.utils.ext.navigateSafe
import com.galrifen.skin.content.res.SkinResources
import com.elvino.setting.guide.manager.PermissionManager

class TransferMainFragment : BaseTitleFragment() {
    companion object

    private var betaVisible = true

    override fun getContentLayoutId(): Int = R.layout.fragment_transfer_main

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EventTracker.getInstance().logEvent("page_view", "page", "transfer_home")
        EventTracker.getInstance().logEvent("transfer_home", "act", "imp")
        toolBar.setTitle(getString(R.string.transfer))

        requireView().findViewById<Layer>(R.id.layerInvite).background =
            DrawableUtils.createRippleBackground(
                DimensionUtils.dpToPxInt(8),
                SkinResources.getColor(requireContext(), R.color.white_10_p))

        // The arrow artwork is chosen from the dark-mode flag once, when the view is set up.
        requireView().findViewById<ImageView>(R.id.ivArrow).setImageResource(
            if (SkinManager.isDarkMode()) {
                R.drawable.ic_transfer_arrow_dark
            } else {
                R.drawable.ic_transfer_arrow_light
            }
        )

        requireView().findViewById<ImageView>(R.id.ivSend).setOnSafeClickListener {
            EventTracker.getInstance().logEvent("transfer_home", "act", "click_send")
            // Tags the file pick destination with from set to home, while the direct receive route
            // passes an empty bundle.
            val bundle = Bundle().apply {
                putString("from", "home")
            }
            findNavController().navigateSafe(R.id.action_transfer_file_pick, bundle)
        }
        requireView().findViewById<ImageView>(R.id.ivReceive).setOnSafeClickListener {
            EventTracker.getInstance().logEvent("transfer_home", "act", "click_receive")
            // The same TYPE_RECEIVE key is queried here and passed to TransferPermissionFragment,
            // so both refer to one permission type.
            val needGuide = PermissionManager.needsGuide("TYPE_RECEIVE")
            if (needGuide) {
                findNavController().navigateSafe(R.id.action_transfer_receive, Bundle())
            } else {
                findNavController().navigateSafe(
                    R.id.action_transfer_permission,
                    TransferPermissionFragment.createArguments("TYPE_RECEIVE")
                )
            }
        }

        requireView().findViewById<Layer>(R.id.layerInvite).setOnSafeClickListener {
            EventTracker.getInstance().logEvent("transfer_home", "act", "click_invite")
            // main becomes mFrom in TransferInviteFragment and is reported as page_from in its
            // impression and share events.
            findNavController().navigateSafe(
                R.id.action_transfer_invite,
                TransferInviteFragment.createArguments("main")
            )
        }

    }

    override fun onTitleRightViewClick(v: View, position: Int) {

    }
}
