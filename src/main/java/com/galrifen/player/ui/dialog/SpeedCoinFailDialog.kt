/*
 * Shows a prompt with a close text and an action row; each one dismisses the dialog and then calls
 * onClose or onSpeedUp. Callers set both callbacks through the chainable setters, and the window
 * uses a transparent background and the R.style.uf animation.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.helper.SpeedUpDialogHelper

class SpeedCoinFailDialog(context: Context) : BaseDialog(context) {

    var onClose: (() -> Unit)? = null
    var onSpeedUp: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.m0

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.rg)
    }

    override fun getWindowAnimStyleId(): Int = R.style.uf

    override fun initView(bundle: Bundle?) {
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Cancelability comes from SpeedUpDialogHelper. A back press that closes it reports onClose.
        setCancelable(!SpeedUpDialogHelper.isBackPressDisabled())
        findViewById<TextView>(R.id.at4).setOnSafeClickListener {
            dismiss()
            onClose?.invoke()
        }

        findViewById<LinearLayout>(R.id.alq).setOnSafeClickListener {
            dismiss()
            onSpeedUp?.invoke()
        }
    }

    /**
     * isShowing stays true when the dialog is non-cancelable, so onClose fires only after a back
     * press has really dismissed it.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (!isShowing) {
            onClose?.invoke()
        }
    }

    fun setOnClose(close: () -> Unit) = apply {
        onClose = close
    }

    fun setOnSpeedUp(speedUp: () -> Unit) = apply {
        onSpeedUp = speedUp
    }
}
