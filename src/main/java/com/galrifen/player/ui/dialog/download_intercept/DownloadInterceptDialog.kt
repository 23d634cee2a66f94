/*
 * Shows the user's coin count with a theme-colored button that closes the dialog, in a layout
 * chosen by type. initView fills the count, builds the button background and, for type 0 only,
 * hides two views and swaps a label. initEvent disables outside taps, passes BackKeyListener a
 * predicate that is true only for type 1, and wires the button to dismiss.
 */
package com.galrifen.player.ui.dialog.download_intercept

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.TextView

import com.didiglobal.booster.instrument.sharedpreferences.io.setOnSafeClickListener
import com.didiglobal.booster.instrument.sharedpreferences.io.gone
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.player.coins.manager.CoinManager
import com.galrifen.player.utils.ext.BackKeyListener
import com.galrifen.skin.content.res.SkinResources

class DownloadInterceptDialog(context: Context, val type: Int) : BaseDialog(context) {

    override fun getWindowAnimStyleId(): Int {
        return R.style.t2
    }

    override fun getLayoutId(): Int = R.layout.ln

    override fun getWidth(): Int = context.resources.getDimensionPixelOffset(R.dimen.re)

    override fun initView(bundle: Bundle?) {
        findViewById<TextView>(R.id.acc).text = CoinManager.coinsCount.toString()
        // The background is built in code so the button follows the current skin's primary color.
        val color = SkinResources.getThemeColor(context, R.color.colorPrimary)
        val radius = context.resources.getDimensionPixelOffset(R.dimen.u2)
        val drawable = GradientDrawable()
        drawable.setColor(color)
        drawable.shape = GradientDrawable.RECTANGLE
        // A zero radius leaves cornerRadius unset, giving square corners.
        if (radius != 0) {
            drawable.cornerRadius = radius.toFloat()
        }
        findViewById<TextView>(R.id.afx).background = drawable
        // Only type 0 alters the inflated layout; any other value leaves it as designed.
        if (type == 0) {
            findViewById<FrameLayout>(R.id.ry).gone()
            findViewById<TextView>(R.id.ate).gone()
            findViewById<TextView>(R.id.aca).text = context.getString(R.string.o4)
        }
    }

    override fun initEvent() {
        setCanceledOnTouchOutside(false)
        // The lambda reads type on every key event, so type 0 and any value other than 1 give
        // false.
        setOnKeyListener(BackKeyListener({ type == 1 }))

        findViewById<TextView>(R.id.afx).setOnSafeClickListener {
            dismiss()
        }
    }

}
