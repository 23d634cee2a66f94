/*
 * Shows a dialog with a single text-view button and a background from a fixed color resource.
 * initView gives the button a ripple background tinted with the current skin's primary color.
 * Tapping the button dismisses the dialog and then hands the dialog itself to positiveCallback, if
 * one is set.
 */
package com.galrifen.player.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.utils.DrawableUtils
import com.galrifen.pl.base.dialog.BaseDialog
import com.galrifen.skin.content.res.SkinResources
import com.didiglobal.booster.instrument.sharedpreferences.io.b

class YoutubeGuideDialog(context: Context) : BaseDialog(context) {

    override fun getBackgroundColor(): Int {
        return context.resources.getColor(R.color.secondPageBackgroundColor)
    }

    override fun getLayoutId(): Int =
        R.layout.e6

    var positiveCallback: ((Dialog) -> Unit)? = null

    override fun initView(savedInstanceState: Bundle?) {
        val textView = findViewById<TextView>(R.id.a_0)
        // The tint is read from SkinResources when the view is initialised, so the button takes
        // the skin that is active at that moment.
        textView.background = DrawableUtils.createRippleBackground(b.dpToPx(4), SkinResources.getColor(
                context,
                R.color.colorPrimary), 0, 0, 0, 28)
        findViewById<TextView>(R.id.a_0).setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
                // The callback receives a dialog that has already been dismissed.
                positiveCallback?.invoke(this@YoutubeGuideDialog)
            }
        })
    }
}
