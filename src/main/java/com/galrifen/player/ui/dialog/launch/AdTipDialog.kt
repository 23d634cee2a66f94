/*
 * Shows a notice about ads with an upgrade button, a "got it" button and a close icon. Taps go to
 * AdTipDialogClickListener, keyed by index 0, 1 and 2 in that order. Opening the dialog logs an
 * "ad_inform" impression, and every cancel logs "close" through onCancel.
 */
package com.galrifen.player.ui.dialog.launch

import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.dialog.BaseDialogFragment
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.player.common.init.CommonUtils
import com.galrifen.player.utils.EventTracker

class AdTipDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.li
    }

    override fun getWidth(): Int {
        return CommonUtils.getDimenPx(R.dimen.s0)
    }

    /**
     * view is non-null here only if initEvent runs after the view has been created. The !! throws
     * otherwise.
     */
    override fun initEvent() {
        view!!.findViewById<TextView>(R.id.asw).apply {
            setOnClickListener(AdTipDialogClickListener(
                0,
                this@AdTipDialog
            ))
        }
        view!!.findViewById<TextView>(R.id.a_0).apply {
            setOnClickListener(AdTipDialogClickListener(
                1,
                this@AdTipDialog
            ))
        }
        view!!.findViewById<SkinColorFilterImageView>(
            R.id.p0).apply {
            setOnClickListener(AdTipDialogClickListener(
                2,
                this@AdTipDialog
            ))
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Taps outside the dialog are ignored, so leaving it takes one of the three controls or
        // another cancel path such as back.
        dialog?.setCanceledOnTouchOutside(false)
        EventTracker.getInstance().logEvent("ad_inform", "act", "imp")
        // The upgrade button is outlined: a transparent fill with a 1dp primary-colour stroke and
        // 4dp corners.
        view!!.findViewById<TextView>(R.id.asw).background =
            DrawableUtils.createRippleBackground(
                radius = DimensionUtils.dpToPxInt(4),
                color = 0,
                strokeColor = CommonUtils.getThemeColor(R.color.colorPrimary),
                strokeWidth = DimensionUtils.dpToPxInt(1)
            )
        // The "got it" button is filled with the primary colour instead, so it stands out from the
        // outlined upgrade button.
        view!!.findViewById<TextView>(R.id.a_0).background =
            DrawableUtils.createRippleBackground(
                radius = DimensionUtils.dpToPxInt(4),
                color = CommonUtils.getThemeColor(R.color.colorPrimary)
            )
    }

    /**
     * Runs for any cancel, including the close icon, which calls dialog.cancel(). Button paths
     * that call dismiss do not reach here and log no "close".
     */
    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        EventTracker.getInstance().logEvent("ad_inform", "act", "close")
    }
}
