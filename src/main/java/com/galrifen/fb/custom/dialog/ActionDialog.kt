/*
 * Builds a fixed-width dialog from a layout, then gives its root container and one text view
 * solid, rounded backgrounds whose colours come from SkinResources. The text view also acts as the
 * close control, because clicking it dismisses the dialog. Nothing is kept beyond the views
 * themselves.
 */
package com.galrifen.fb.custom.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.veltetor.videoplaymd.R
import com.galrifen.skin.content.res.SkinResources

/**
 * The theme is fixed in the Dialog constructor, so callers supply only a context.
 */
class ActionDialog(context: Context) : Dialog(context, R.style.t9) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.e8)

        // Width comes from a dimension resource and height wraps the content, so the dialog grows
        // only vertically with what it holds.
        window!!.setLayout(
            context.resources.getDimensionPixelOffset(R.dimen.re),
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        findViewById<ConstraintLayout>(R.id.ff).apply {
            val color = SkinResources.getColor(
                context,
                R.color.secondPageBackgroundColor
            )
            val radius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(
                context,
                context.resources.getDimension(R.dimen.u2)
            )

            val drawable = GradientDrawable().apply {
                setColor(color)
                shape = GradientDrawable.RECTANGLE
            }
            // A zero radius leaves the corners square rather than setting a zero corner radius.
            if (radius != 0) {
                drawable.cornerRadius = radius.toFloat()
            }
            background = drawable
        }

        findViewById<TextView>(R.id.a9_).apply {
            val color = SkinResources.getColor(
                context,
                R.color.feedback_colorPrimary
            )
            // Unlike the container above, this view's radius is computed from a fixed 4 rather
            // than from a dimension resource.
            val radius = com.didiglobal.booster.instrument.sharedpreferences.io.b.dpToPx(context, 4f)

            val drawable = GradientDrawable().apply {
                setColor(color)
                shape = GradientDrawable.RECTANGLE
            }
            if (radius != 0) {
                drawable.cornerRadius = radius.toFloat()
            }
            background = drawable
        }

        // The same view that was restyled above gets the click listener, so tapping it closes the
        // dialog.
        findViewById<TextView>(R.id.a9_).run {
            setOnClickListener { dismiss() }
        }
    }
}
