/*
 * Shows a long Snackbar whose stock look is replaced by the k1 layout. The default view is made
 * transparent, sized to wrap its content and anchored bottom-center with a 40dp bottom margin. The
 * inflated layout then carries the message and two click targets: one hands callBack and the
 * snackbar to SnackbarActionListener, and the other hands the snackbar to SnackbarDismissListener.
 */
package com.galrifen.pl.ui.subtitle.ui

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.didiglobal.booster.instrument.sharedpreferences.io.b
import com.google.android.material.snackbar.Snackbar
import com.veltetor.videoplaymd.R

object SubtitleErrorSnackbar {

    @JvmStatic
    fun showErrorSnackbar(context: Context, @StringRes textId: Int, callBack: () -> Unit) {
        val text = context.getString(textId)
        val activity = b.getActivity(context)
        // If no content view is found, or it has no first child, nothing is shown and callBack is
        // never wired up.
        val content = activity?.findViewById<ViewGroup>(android.R.id.content) ?: return
        val parent = content.getChildAt(0) ?: return
        // The Snackbar's own text is left empty because the message goes into the custom layout's
        // abm view.
        val snackbar = Snackbar.make(parent, "", Snackbar.LENGTH_LONG)
        val layoutParent = snackbar.view as Snackbar.SnackbarLayout
        layoutParent.setBackgroundColor(Color.TRANSPARENT)
        val layoutParams = layoutParent.layoutParams as FrameLayout.LayoutParams
        layoutParams.setMargins(0, 0, 0, b.dpToPx(context, 40f))
        layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT
        layoutParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        val view = LayoutInflater.from(context).inflate(R.layout.k1, null)
        view.findViewById<View>(R.id.a1w).setOnClickListener(SnackbarActionListener(callBack, snackbar))
        view.findViewById<View>(R.id.p0).setOnClickListener(SnackbarDismissListener(snackbar))
        view.findViewById<TextView>(R.id.abm).text = text
        // Index 0 places the custom view before the snackbar's own children.
        layoutParent.addView(view, 0)
        snackbar.show()
    }
}
