/*
 * Shows a one-time notice after an app upgrade, filled from the "version_info" entry of the
 * "app_ui" remote config. The title, content and confirm label come from that entry, with fallback
 * strings when a key is missing. Tapping confirm logs the configured URL, follows it as a deep
 * link when it parses, and always dismisses. The close icon cancels, which reaches onCancel and
 * logs "close".
 */
package com.galrifen.player.ui.dialog.launch

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.DeepLinkHelper
import com.galrifen.player.utils.EventTracker
import com.galrifen.recg.FileUtils
import com.galrifen.recg.RemoteConfig

class NewVersionTipDialog : BaseDialogFragment() {

    override fun getWidth(): Int {
        return CommonUtils.getDimenPx(R.dimen.re)
    }

    /**
     * Transparent so that only the rounded background drawn on the root layout in initView is
     * visible.
     */
    override fun getBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

    override fun getLayoutId(): Int {
        return R.layout.lr
    }

    override fun initView(savedInstanceState: Bundle?) {
        dialog?.setCanceledOnTouchOutside(false)
        EventTracker.getInstance().logEvent("upgraded_success", "act", "imp")
        val secondPageBackgroundColor = CommonUtils.getThemeColor(R.color.secondPageBackgroundColor)

        // Builds the rounded card by hand with the second-page colour and 4dp corners.
        view!!.findViewById<ConstraintLayout>(R.id.f4).background =
            GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setColor(secondPageBackgroundColor)
                val radius = DimensionUtils.dpToPxInt(4)
                // Skips setting the corner radius when the 4dp conversion rounds to 0 pixels,
                // which leaves square corners.
                if (radius != 0) {
                    cornerRadius = radius.toFloat()
                }
            }

        view!!.findViewById<TextView>(R.id.a_0).background =
            DrawableUtils.createRippleBackground(
                radius = DimensionUtils.dpToPxInt(4),
                color = CommonUtils.getThemeColor(R.color.colorPrimary)
            )
        FileUtils.checkNotNull(RemoteConfig.context, "please call init method first")
        val config = RemoteConfig.instance.getConfig("app_ui", "version_info")
        // Read once here, so the click handler uses the URL from when the view was built even if
        // the remote config changes later.
        val confirmUrl = config.getString("confirm_url", "")
        view!!.findViewById<TextView>(R.id.abn).text = config.getString("title", "Test")
        view!!.findViewById<TextView>(R.id.a8q).text = config.getString("content", "Test")
        // Falls back to a string resource when the config has no confirm_text, unlike title and
        // content, which fall back to the literal "Test".
        view!!.findViewById<TextView>(R.id.a_0).text = config.getString("confirm_text", resources.getString(R.string.ko))
        view!!.findViewById<TextView>(R.id.a_0).setOnClickListener {
            // An empty URL is logged as "none" and nothing is opened, but the dialog still closes.
            if(confirmUrl.isEmpty()){
                EventTracker.getInstance().logEventPairs("upgraded_success", "act", "button",
                    "url", "none")
            }else{
                EventTracker.getInstance().logEventPairs("upgraded_success", "act", "button",
                    "url", confirmUrl)
                val deepLinkInfo =
                    DeepLinkHelper.parseDeepLink(Uri.parse(confirmUrl), "new_version")
                deepLinkInfo?.let {
                    DeepLinkHelper.handleDeepLink(requireActivity(), it, null)
                }
            }
            // The confirm path dismisses without cancelling, so onCancel never logs "close" for
            // it.
            dismissAllowingStateLoss()
        }
        view!!.findViewById<ImageView>(R.id.p0).setOnClickListener {
            dialog?.cancel()
        }
    }

    /**
     * Reached by the close icon, and by any other cancel such as back, because taps outside the
     * dialog are turned off.
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        EventTracker.getInstance().logEvent("upgraded_success", "act", "close")
    }
}
