/*
 * Shows a retry prompt whose text, button label and icon are chosen by setRetryType, with
 * callbacks for closing and retrying. Callers set these through the chainable setters and then
 * call showWithRetryAction, which stores the retry callback before showing. initView then applies
 * the chosen resources and wires the close icon and the retry row. The close icon, and a back
 * press that dismisses the dialog, call onClose; the retry row calls retryAction, which is cleared
 * when the dialog leaves the window.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.helper.SpeedUpDialogHelper

class SpeedAgainDialog(context: Context) : BaseDialog(context) {
    companion object {
        private const val CLOSE_REASON = "close_ad"
        private const val LOAD_ERROR_REASON = "load_error"
        private const val PLAY_FROM = "play"
        private const val DOWNLOAD_FROM = "download"
    }

    var onClose: (() -> Unit)? = null
    var retryAction: (() -> Unit)? = null
    /**
     * These defaults match the LOAD_ERROR_REASON case; initView copies them to the views, so
     * setRetryType only has an effect if it runs before that.
     */
    private var tipsRes: Int = R.string.abo
    private var confirmRes: Int = R.string.aac
    private var iconRes: Int = R.drawable.rn

    override fun getLayoutId(): Int = R.layout.lz

    override fun getWidth(): Int {
        return context.resources.getDimensionPixelOffset(R.dimen.rg)
    }

    override fun initView(bundle: Bundle?) {
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)

        setCancelable(!SpeedUpDialogHelper.isBackPressDisabled())
        findViewById<TextView>(R.id.atl).setText(tipsRes)
        findViewById<TextView>(R.id.at8).setText(confirmRes)
        findViewById<AppCompatImageView>(R.id.akz).setImageResource(iconRes)


        findViewById<AppCompatImageView>(R.id.akv).setOnSafeClickListener {
            dismiss()
            onClose?.invoke()
        }


        // Unlike the close icon, the retry row runs its callback before dismissing.
        findViewById<LinearLayout>(R.id.alg).setOnSafeClickListener {
            retryAction?.invoke()
            dismiss()
        }
    }

    /**
     * A back press that closes the dialog counts as closing, so onClose fires just as it does for
     * the close icon.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        // When the helper has made the dialog non-cancelable, the back press leaves it showing, so
        // no onClose fires.
        if (!isShowing) {
            onClose?.invoke()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        retryAction = null
    }

    fun setOnClose(close: () -> Unit) = apply {
        onClose = close
    }

    /**
     * CLOSE_REASON with a from other than PLAY_FROM or DOWNLOAD_FROM keeps the current tipsRes,
     * and an unknown retryType changes nothing.
     */
    fun setRetryType(retryType: String, from: String?) = apply {
        when (retryType) {
            LOAD_ERROR_REASON -> {
                tipsRes = R.string.abo
                iconRes = R.drawable.rn
                confirmRes = R.string.aac
            }

            CLOSE_REASON -> {
                when (from) {
                    PLAY_FROM, DOWNLOAD_FROM -> {
                        tipsRes = R.string.aet
                    }
                }
                iconRes = R.drawable.v3
                confirmRes = R.string.aer
            }
        }
    }

    fun showWithRetryAction(action: () -> Unit) {
        this.retryAction = action
        super.show()
    }
}
