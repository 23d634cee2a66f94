/*
 * Fixed-width tip dialog with a text button and an image view, and both of them simply dismiss it.
 * The text button gets a rounded ripple background in the theme's primary color.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.feature.skin.ext.widget.SkinColorFilterImageView
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.player.common.init.CommonUtils

class PrivacyPermissionTipDialog(context: Context) : BaseDialog(context) {

    override fun getLayoutId() = R.layout.lv

    /**
     * The width comes from a dimension resource in pixels and replaces the base dialog's width.
     */
    override fun getWidth(): Int {
        return CommonUtils.getDimenPx(R.dimen.s0)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The 4dp radius is converted to pixels, so it scales with screen density; at density 2 it
        // is 8px.
        findViewById<TextView>(R.id.a_0).background =
            DrawableUtils.createRippleBackground(
                radius = DimensionUtils.dpToPxInt(4),
                color = CommonUtils.getThemeColor(R.color.colorPrimary)
            )
        findViewById<TextView>(R.id.a_0).setOnClickListener {
            this@PrivacyPermissionTipDialog.dismiss()
        }
        findViewById<SkinColorFilterImageView>(R.id.p0).setOnClickListener {
            this@PrivacyPermissionTipDialog.dismiss()
        }
    }
}
