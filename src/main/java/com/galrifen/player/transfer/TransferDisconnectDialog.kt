/*
 * Shows a bottom-anchored dialog saying the link to a named peer was lost. Its single button runs
 * the caller's reconnect callback and then closes the dialog. The dialog width is taken from the
 * screen width.
 */
package com.galrifen.player.transfer

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.pl.base.utils.DimensionUtils
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.skin.content.res.SkinResources

class TransferDisconnectDialog(
    context: Context,
    private var userName: String,
    var reconnectCallback: () -> Unit
) : BaseDialog(context) {
    override fun getWidth(): Int {
        return com.didiglobal.booster.instrument.sharedpreferences.io.b.getScreenWidth(context)
    }

    override fun getLayoutId() = R.layout.m4

    override fun initView(savedInstanceState: Bundle?) {
        // The animation and gravity are written into the window attributes during initView, before
        // the dialog content is filled.
        window?.attributes?.windowAnimations = R.style.t6
        window?.attributes?.gravity = Gravity.BOTTOM
        val btn = findViewById<TextView>(R.id.asc)!!
        // The button gets a ripple background with 8dp corners, tinted with the current skin's
        // primary color.
        btn.background = DrawableUtils.createRippleBackground(
            DimensionUtils.dpToPxInt(8),
            SkinResources.getColor(context, R.color.colorPrimary)
        )
        // The callback runs before dismiss, so it executes while the dialog is still showing.
        findViewById<TextView>(R.id.asc)!!.setOnClickListener {
            reconnectCallback.invoke()
            dismiss()
        }
        // userName is substituted into the localized format string to name the disconnected peer.
        findViewById<TextView>(R.id.a8q)!!.text = String.format(
            context.getString(R.string.ad_),
            userName
        )
    }
}
