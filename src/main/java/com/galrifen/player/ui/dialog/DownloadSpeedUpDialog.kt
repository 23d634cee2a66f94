/*
 * Offers a faster download in exchange for coins or for watching an ad, and also has a close
 * button. Callers set it up through the chainable setters, each of which returns the dialog.
 * initView reads the coin cost to fill in or hide the coin row. initEvent makes each of the three
 * buttons run its callback and dismiss the dialog.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.didiglobal.booster.instrument.sharedpreferences.io.gone
import com.veltetor.videoplaymd.R
import com.galrifen.base.utils.setOnSafeClickListener
import com.galrifen.pl.base.dialog.BaseDialog

/**
 * Interactions: close / spend coins / watch ad.
 */
class DownloadSpeedUpDialog(context: Context) : BaseDialog(context) {

    /**
     * Read only in initView, so it has to be set before that runs; null and zero both hide the
     * coin option.
     */
    private var costCoins: Int? = 0

    var watchAdAction: (() -> Unit)? = null
    var costCoinsAction: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null

    override fun getLayoutId() = R.layout.lo

    override fun getWidth() = context.resources.getDimensionPixelOffset(R.dimen.re)

    override fun initView(savedInstanceState: Bundle?) {
        window?.decorView?.setBackgroundColor(Color.TRANSPARENT)
        // Only a positive cost fills in the coin label; a null or zero cost skips it and calls
        // gone() on the coin row instead.
        costCoins.takeIf { (it ?: 0) > 0 }?.let { coins ->
            findViewById<TextView>(R.id.at_).text = context.getString(R.string.abu, coins)
        } ?: findViewById<LinearLayout>(R.id.ry).gone()
    }

    override fun initEvent() {
        findViewById<AppCompatImageView>(R.id.akv)
            .setOnSafeClickListener {
                // Close dismisses first and then notifies, while the coin and ad rows run their
                // callback before dismissing.
                dismiss()
                onClose?.invoke()
            }
        findViewById<LinearLayout>(R.id.ry)
            .setOnSafeClickListener {
                costCoinsAction?.invoke()
                dismiss()
            }
        findViewById<LinearLayout>(R.id.alg)
            .setOnSafeClickListener {
                watchAdAction?.invoke()
                dismiss()
            }
    }

    fun onWatchAd(action: () -> Unit) = apply { this.watchAdAction = action }
    fun onCostCoins(action: () -> Unit) = apply { this.costCoinsAction = action }
    fun onClose(action: () -> Unit) = apply { this.onClose = action }
    fun setCostCoins(coins: Int?) = apply { this.costCoins = coins }

    /**
     * A back press reports through the same onClose callback as the close button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        onClose?.invoke()
    }

    /**
     * Clears the coin and ad callbacks when the window detaches; onClose is not cleared here.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        watchAdAction = null
        costCoinsAction = null
    }
}
