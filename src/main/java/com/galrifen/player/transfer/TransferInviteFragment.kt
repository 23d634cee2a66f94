/*
 * Shows an invite screen with a QR code and a share button, both leading to the app's store
 * listing with transfer referrer parameters. The caller's source label travels in the bundle built
 * by createArguments and is attached to the impression and share events. initView styles the
 * layout and logs the impression. initEvent asks QRCodeViewModel to encode the scan link and
 * receives the resulting bitmap through its qrcode event.
 */
package com.galrifen.player.transfer

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.helper.widget.Layer
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorPrimaryImageView
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.ShareUtils
import com.galrifen.player.base.BaseTitleVMFragment
import com.galrifen.player.transfer.viewmodel.QRCodeViewModel
import com.galrifen.player.utils.EventTracker
import com.galrifen.skin.content.res.SkinResources

class TransferInviteFragment : BaseTitleVMFragment<QRCodeViewModel>() {
    companion object {
        /**
         * Packs the source label under the from key that mFrom reads back; TransferMainFragment
         * passes main.
         */
        fun createArguments(from: String): Bundle {
            val bundle = Bundle()
            bundle.putString("from", from)
            return bundle
        }
    }

    /**
     * Falls back to an empty string when the from key is absent, so events still carry a page_from
     * value.
     */
    val mFrom: String by lazy {
        requireArguments().getString("from", "")
    }

    override fun getContentLayoutId(): Int = R.layout.fragment_transfer_invite

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        EventTracker.getInstance()
            .logEventPairs("transfer_invite", "act", "imp", "page_from", mFrom)

        toolBar.setTitle(getString(R.string.tip_invite_install))

        // The QR area and the share-link area get identical 4dp rounded backgrounds in the skin's
        // white_10_p color.
        requireView().findViewById<Layer>(R.id.layerQRCode).background =
            DrawableUtils.createRectShape(SkinResources.getColor(requireContext(), R.color.white_10_p), DimensionUtils.dpToPxInt(4))
        requireView().findViewById<Layer>(R.id.layerShareLink).background =
            DrawableUtils.createRectShape(SkinResources.getColor(requireContext(), R.color.white_10_p), DimensionUtils.dpToPxInt(4))
        requireView().findViewById<TextView>(R.id.tvOption1).background =
            DrawableUtils.createCornerShape(Color.WHITE, floatArrayOf(0f, 0f, 0f, 0f,
                DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f)))
        requireView().findViewById<TextView>(R.id.tvOption2).background =
            DrawableUtils.createCornerShape(Color.WHITE, floatArrayOf(0f, 0f, 0f, 0f,
                DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f), DimensionUtils.dpToPx(8f)))
        requireView().findViewById<TextView>(R.id.tvShare).background =
            DrawableUtils.createRippleBackground(DimensionUtils.dpToPxInt(4), SkinResources.getColor(requireContext(), R.color.colorPrimary))

        requireView().findViewById<SkinColorPrimaryImageView>(R.id.horn1).isSelected = true
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.horn2).isSelected = true
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.horn3).isSelected = true
        requireView().findViewById<SkinColorPrimaryImageView>(R.id.horn4).isSelected = true
    }

    override fun initEvent() {
        // The scan link differs from the shared link only in its last campaign value, so the two
        // routes stay distinguishable.
        vm().encodeQRCode("https://play.google.com/store/apps/details?id=YOUR_APP_ID&referrer=utm_source%3DGP_transfer%26utm_medium%3Dguidedial%26utm_campaign%3DGP_transfer_scan")
        // The bitmap arrives as the second item of a Pair on the qrcode event. The non-null
        // assertion throws if the event carries null.
        vm().bindVmEventHandler<Pair<*, android.graphics.Bitmap>>(this, "qrcode") { response ->
            requireView().findViewById<ImageView>(R.id.ivQRCode).setImageBitmap(response!!.second)
        }
        // Logs the share action with the same page_from, then hands the share-variant link to
        // ShareUtils.shareText.
        requireView().findViewById<TextView>(R.id.tvShare).setOnClickListener {
            EventTracker.getInstance()
                .logEventPairs("transfer_invite", "act", "share", "page_from", mFrom)
            ShareUtils.shareText(requireContext(), "Link", "https://play.google.com/store/apps/details?id=YOUR_APP_ID&referrer=utm_source%3DGP_transfer%26utm_medium%3Dguidedial%26utm_campaign%3DGP_transfer_share")
        }
    }

    override fun onTitleRightViewClick(v: View, position: Int) {

    }
}
