/*
 * Confirmation dialog with a transparent background, placed at the top centre of the screen over a
 * strong dim. Both its text view and its image view close it through DismissClickListener.
 */
package com.galrifen.player.ui.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import com.veltetor.videoplaymd.R
import com.galrifen.pl.base.dialog.BaseDialog

class SubscriptionSuccessDialog(context:Context) : BaseDialog(context){
    override fun getBackgroundColor(): Int {
        return Color.TRANSPARENT
    }
    override fun getLayoutId(): Int = R.layout.dr

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.a9_).setOnClickListener(DismissClickListener(0,this))
        findViewById<ImageView>(R.id.a8l).setOnClickListener(DismissClickListener(1,this))
        window?.apply {
            setGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
            val params = attributes
            params.alpha = 1f
            // A dimAmount of 0.81 darkens the content behind the window to 81% dim, while an alpha
            // of 1 keeps the dialog itself fully opaque.
            params.dimAmount = 0.81f
            attributes = params
        }

    }

}
